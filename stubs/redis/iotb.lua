-- Stand-in for the device's IOTB Redis module (the IOTB.* commands). redis_standin.py runs this
-- script as "EVAL <script> 0 <IOTB.COMMAND> <args...>" on the client's own connection, so every
-- command is carried out atomically with plain Redis commands in the client's database.
-- An object is a hash whose fields _id, _variants, _in_rel and _out_rel hold JSON:
--   _id      {"<class>":{"_id":"<object id>"}}
--   _in_rel / _out_rel  {"<relation>":[{"_id":"<other object id>"}, ...]}
-- A relation a -rel-> b is kept on both ends: in a's _out_rel and in b's _in_rel.
local cmd = ARGV[1]

local function resolved(k)
  return redis.call('HEXISTS', k, '_id') == 1
end

-- Keeps an object read from the forum ({"<class>":{...}}); an empty text means already resolved.
local function store(k, text)
  if text == '' or resolved(k) then return end
  local class, body = next(cjson.decode(text))
  local variants = {}
  for name, v in pairs(body) do
    if name ~= '_id' and name ~= '_in_rel' and name ~= '_out_rel' then variants[name] = v end
  end
  redis.call('HSET', k, '_id', cjson.encode({[class] = {_id = k}}), '_variants', cjson.encode(variants))
end

local arity = {
  ['IOTB.HGET'] = 3, ['IOTB.HSET'] = 4, ['IOTB.HGETALL'] = 2, ['IOTB.ADDREL'] = 4, ['IOTB.ADDRELS'] = 4,
  ['IOTB.REMOVEREL'] = 4, ['IOTB.REMOVERELS'] = 4, ['IOTB.RESOLVE_OBJECT_IDS'] = 2,
  ['IOTB.ADDREL_WITH_OBJECTS'] = 6, ['IOTB.ADDRELS_WITH_OBJECTS'] = 4,
  ['IOTB.EDGE_APPLICATION.READ_OBJECT_CONSTANT'] = 2
}
if not arity[cmd] then
  return redis.error_reply("ERR unknown command '" .. cmd .. "'")
end
if #ARGV < arity[cmd] then
  return redis.error_reply("ERR wrong number of arguments for '" .. cmd .. "' command")
end

if cmd == 'IOTB.HGET' then
  return redis.call('HGET', ARGV[2], ARGV[3])
elseif cmd == 'IOTB.HSET' then
  return redis.call('HSET', unpack(ARGV, 2))
elseif cmd == 'IOTB.HGETALL' then
  return redis.call('HGETALL', ARGV[2])
elseif cmd == 'IOTB.ADDREL' then
  return link(ARGV[2], ARGV[3], ARGV[4])
elseif cmd == 'IOTB.REMOVEREL' then
  return unlink(ARGV[2], ARGV[3], ARGV[4])
elseif cmd == 'IOTB.ADDRELS' or cmd == 'IOTB.REMOVERELS' then
  local f = cmd == 'IOTB.ADDRELS' and link or unlink
  local n = 0
  for _, id in ipairs(cjson.decode(ARGV[4])) do n = n + f(ARGV[2], ARGV[3], id) end
  return n
elseif cmd == 'IOTB.RESOLVE_OBJECT_IDS' then
  -- the ids that are not yet objects in the database
  local out = {}
  for i = 2, #ARGV do
    if not resolved(ARGV[i]) then out[#out + 1] = ARGV[i] end
  end
  return out
elseif cmd == 'IOTB.ADDREL_WITH_OBJECTS' then
  -- <id1> <object1 JSON or ""> <relation> <id2> <object2 JSON or "">
  store(ARGV[2], ARGV[3])
  store(ARGV[5], ARGV[6])
  return link(ARGV[2], ARGV[4], ARGV[5])
elseif cmd == 'IOTB.ADDRELS_WITH_OBJECTS' then
  -- <id> <relation> {"<forum id>":{"<object id>":{"name":..,"alias":..}}, ...}
  local n = 0
  for fid, body in pairs(cjson.decode(ARGV[4])) do
    if not resolved(fid) then
      local _, attrs = next(body)
      redis.call('HSET', fid, '_id', cjson.encode({['$iot.object'] = {_id = fid}}), '_variants', cjson.encode(attrs or {}))
    end
    n = n + link(ARGV[2], ARGV[3], fid)
  end
  return n
else
  -- IOTB.EDGE_APPLICATION.READ_OBJECT_CONSTANT <id>: the object's _id merged with its _variants,
  -- {"<class>":{"_id":..., <_variants members>}}; the variants text is spliced in unchanged.
  local id = redis.call('HGET', ARGV[2], '_id')
  if not id then return false end
  local class, body = next(cjson.decode(id))
  local inner = cjson.encode(body):sub(1, -2)
  local v = redis.call('HGET', ARGV[2], '_variants')
  v = v and v:match('^%s*{(.-)}%s*$') or ''
  if v:match('%S') then
    inner = inner .. (inner == '{' and '' or ',') .. v
  end
  return cjson.encode({[class] = 0}):sub(1, -3) .. inner .. '}}'
end
