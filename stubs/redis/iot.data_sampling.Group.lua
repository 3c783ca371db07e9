-- Stand-in for the device's factory script /usr/share/redis/factory/DataSampling/iot.data_sampling.Group.lua,
-- installed by start.sh after relations.lua, whose helpers it uses; called by LuaFactoryCommands
-- as EVALSHA <sha> 0 ADD | REMOVE <prefix> | GETOBJECTS <id>.
-- ADD makes a data sampling group edge_application:<n>_ea_7b with its group information object
-- edge_application:<n>_ea_<INFO>, binds the group to the data sampling function (has_sampling_group)
-- and returns their ids; the caller then writes the group's _variants.
-- REMOVE "edge_application:<n>_ea_" deletes those objects and their relations on both ends.
-- GETOBJECTS returns each object of the instance as {id, field, value, ...}.
-- INFO must equal IoTModelShortIds.DATA_SAMPLING_GROUP_INFORMATION.
local FUNCTION, REL, GROUP, INFO = 'edge_application:7a', 'has_sampling_group', '7b', '7c'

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
