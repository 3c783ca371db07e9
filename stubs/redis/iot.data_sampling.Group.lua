-- Stand-in for the device's factory script /usr/share/redis/factory/DataSampling/iot.data_sampling.Group.lua,
-- called by LuaFactoryCommands as EVALSHA <sha> 0 ADD | REMOVE <prefix> | GETOBJECTS <id>.
-- ADD makes a data sampling group edge_application:<n>_ea_7b with its group information object
-- edge_application:<n>_ea_<INFO>, binds the group to the data sampling function (has_sampling_group)
-- and returns their ids; the caller then writes the group's _variants.
-- REMOVE "edge_application:<n>_ea_" deletes those objects and their relations on both ends.
-- GETOBJECTS returns each object of the instance as {id, field, value, ...}.
-- INFO must equal IoTModelShortIds.DATA_SAMPLING_GROUP_INFORMATION.
local FUNCTION, REL, GROUP, INFO = 'edge_application:7a', 'has_sampling_group', '7b', '7c'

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

local function link(a, rel, b)
  add(a, '_out_rel', rel, b)
  add(b, '_in_rel', rel, a)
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
  local prefix = 'edge_application:' .. next_instance() .. '_ea_'
  local group, info = prefix .. GROUP, prefix .. INFO
  redis.call('HSET', group, '_id', cjson.encode({['$iot.data_sampling.Group'] = {_id = group}}))
  redis.call('HSET', info, '_id', cjson.encode({['$iot.data_sampling.GroupInformation'] = {_id = info}}),
    '_variants', '{"elements":{"start_sampling_time":{"value":null},"end_sampling_time":{"value":null},'
      .. '"sample_counter":{"value":0},"failure_sample_counter":{"value":0},"success_sample_counter":{"value":0}}}')
  link(FUNCTION, REL, group)
  link(group, 'has_information', info)
  return {group, info}
elseif op == 'REMOVE' and arg then
  local removed = {}
  for _, s in ipairs({GROUP, INFO}) do
    if drop(arg .. s) == 1 then removed[#removed + 1] = arg .. s end
  end
  return removed
elseif op == 'GETOBJECTS' and arg then
  local prefix, out = arg:match('^(.*_)') or arg, {}
  for _, s in ipairs({GROUP, INFO}) do
    local all = redis.call('HGETALL', prefix .. s)
    if #all > 0 then
      table.insert(all, 1, prefix .. s)
      out[#out + 1] = all
    end
  end
  return out
end
return redis.error_reply('ERR usage: ADD | REMOVE <prefix> | GETOBJECTS <id>')
