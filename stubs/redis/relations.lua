-- Relation helpers of the Redis stand-in's Lua scripts. redis_standin.py puts them before iotb.lua,
-- and start.sh before each factory script it installs. An object is a hash whose fields _in_rel
-- and _out_rel hold {"<relation>":[{"_id":"<other object id>"}, ...]}; a relation a -rel-> b
-- is kept on both ends, in a's _out_rel and in b's _in_rel.
local function rels(k, f)
  local v = redis.call('HGET', k, f)
  if v then return cjson.decode(v) end
  return {}
end

-- cjson writes an empty list as {}, so empty relation lists are dropped before writing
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
  for _, e in ipairs(l) do
    if e._id == id then return 0 end
  end
  l[#l + 1] = {_id = id}
  t[rel] = l
  save(k, f, t)
  return 1
end

local function del(k, f, rel, id)
  local t = rels(k, f)
  local l = t[rel]
  if not l then return 0 end
  for i, e in ipairs(l) do
    if e._id == id then
      table.remove(l, i)
      save(k, f, t)
      return 1
    end
  end
  return 0
end

local function link(a, rel, b)
  local n = add(a, '_out_rel', rel, b)
  add(b, '_in_rel', rel, a)
  return n
end

local function unlink(a, rel, b)
  local n = del(a, '_out_rel', rel, b)
  del(b, '_in_rel', rel, a)
  return n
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
