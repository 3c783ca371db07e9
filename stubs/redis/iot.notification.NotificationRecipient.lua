-- Stand-in for the device's factory script /usr/share/redis/factory/DataSampling/iot.notification.NotificationRecipient.lua,
-- called by LuaFactoryCommands as EVALSHA <sha> 0 ADD | REMOVE <prefix> | GETOBJECTS <id>.
-- ADD makes a notification recipient edge_application:<n>_ea_<RECIPIENT>, binds it to the
-- notification function (has_recipient) and returns its id; the caller then writes its _variants.
-- REMOVE "edge_application:<n>_ea_" deletes it and its relations on both ends.
-- GETOBJECTS returns the object as {id, field, value, ...}.
-- RECIPIENT must equal IoTModelShortIds.NOTIFICATION_NOTIFICATION_RECIPIENT.
local FUNCTION, REL, RECIPIENT = 'edge_application:5c3', 'has_recipient', '5c5'

local function rels(k, f)
  local v = redis.call('HGET', k, f)
  if v then return cjson.decode(v) end
  return {}
end

local function save(k, f, t)
  local out = {}
  for name, list in pairs(t) do
    if next(list) ~= nil then out[name] = list end
  end
  redis.call('HSET', k, f, cjson.encode(out))
end

local function add(k, f, rel, id)
  local t = rels(k, f)
  local l = t[rel] or {}
  l[#l + 1] = {_id = id}
  t[rel] = l
  save(k, f, t)
end

local function del(k, f, rel, id)
  local t = rels(k, f)
  for i, e in ipairs(t[rel] or {}) do
    if e._id == id then
      table.remove(t[rel], i)
      return save(k, f, t)
    end
  end
end

local function drop(k)
  for side, other in pairs({_out_rel = '_in_rel', _in_rel = '_out_rel'}) do
    for rel, l in pairs(rels(k, side)) do
      for _, e in ipairs(l) do del(e._id, other, rel, k) end
    end
  end
  return redis.call('DEL', k)
end

-- The next instance number after those of the edge_application objects held (seeded ones included).
local function next_instance()
  local n = 0
  for _, k in ipairs(redis.call('KEYS', 'edge_application:*_ea_*')) do
    n = math.max(n, tonumber(k:match('^edge_application:(%d+)_ea_')) or 0)
  end
  return n + 1
end

local op, arg = ARGV[1], ARGV[2]
if op == 'ADD' then
  local id = 'edge_application:' .. next_instance() .. '_ea_' .. RECIPIENT
  redis.call('HSET', id, '_id', cjson.encode({['$iot.notification_recipient.NotificationRecipient'] = {_id = id}}))
  add(FUNCTION, '_out_rel', REL, id)
  add(id, '_in_rel', REL, FUNCTION)
  return {id}
elseif op == 'REMOVE' and arg then
  if drop(arg .. RECIPIENT) == 1 then return {arg .. RECIPIENT} end
  return {}
elseif op == 'GETOBJECTS' and arg then
  local id = (arg:match('^(.*_)') or arg) .. RECIPIENT
  local all = redis.call('HGETALL', id)
  if #all == 0 then return {} end
  table.insert(all, 1, id)
  return {all}
end
return redis.error_reply('ERR usage: ADD | REMOVE <prefix> | GETOBJECTS <id>')
