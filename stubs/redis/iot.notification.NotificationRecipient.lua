-- Stand-in for the device's factory script /usr/share/redis/factory/DataSampling/iot.notification.NotificationRecipient.lua,
-- installed by start.sh after relations.lua, whose helpers it uses; called by LuaFactoryCommands
-- as EVALSHA <sha> 0 ADD | REMOVE <prefix> | GETOBJECTS <id>.
-- ADD makes a notification recipient edge_application:<n>_ea_<RECIPIENT>, binds it to the
-- notification function (has_recipient) and returns its id; the caller then writes its _variants.
-- REMOVE "edge_application:<n>_ea_" deletes it and its relations on both ends.
-- GETOBJECTS returns the object as {id, field, value, ...}.
-- RECIPIENT must equal IoTModelShortIds.NOTIFICATION_NOTIFICATION_RECIPIENT.
local FUNCTION, REL, RECIPIENT = 'edge_application:5c3', 'has_recipient', '5c5'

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
