-- Test stand-in for a user directory (XEP-0055 jabber:iq:search with a data form), loaded by .ci/xmpp-server.sh as
-- prosody module "ci_search" on the component search.localhost. It answers the form the app's UserSearcher fills
-- in ("search" text plus a boolean "Username" field) and reports each matching registered user of the base host
-- with the columns jid, Username, Name and Email. Matching: the search text (without '*') is a case-insensitive
-- part of the user name; an empty text lists every user.
local st = require "util.stanza";
local dataforms_new = require "util.dataforms".new;
local usermanager = require "core.usermanager";
local jid_join = require "util.jid".join;

local base_host = module:get_option_string("ci_search_host", (module.host:gsub("^[^.]+%.", "")));

module:depends("disco");
module:add_feature("jabber:iq:search");
module:add_identity("directory", "user", "User search");

local search_form = dataforms_new {
	title = "User search";
	instructions = "Fill in the search text. Wildcard (*) characters are allowed.";
	{ name = "FORM_TYPE", type = "hidden", value = "jabber:iq:search" };
	{ name = "search", type = "text-single", label = "Search", required = true };
	{ name = "Username", type = "boolean", label = "Username", value = true };
	{ name = "Name", type = "boolean", label = "Name", value = true };
	{ name = "Email", type = "boolean", label = "Email", value = true };
};

module:hook("iq-get/host/jabber:iq:search:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	origin.send(st.reply(stanza):query("jabber:iq:search")
		:tag("instructions"):text("Fill in the search text."):up()
		:add_child(search_form:form()));
	return true;
end);

module:hook("iq-set/host/jabber:iq:search:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local x = stanza.tags[1]:get_child("x", "jabber:x:data");
	if not x then
		origin.send(st.error_reply(stanza, "modify", "bad-request", "A data form is required"));
		return true;
	end
	local data = search_form:data(x) or {};
	local text = tostring(data.search or ""):gsub("%*", ""):lower();
	local reply = st.reply(stanza):query("jabber:iq:search")
		:tag("x", { xmlns = "jabber:x:data", type = "result" })
			:tag("field", { var = "FORM_TYPE", type = "hidden" }):tag("value"):text("jabber:iq:search"):up():up()
			:tag("reported")
				:tag("field", { var = "jid", label = "JID", type = "jid-single" }):up()
				:tag("field", { var = "Username", label = "Username", type = "text-single" }):up()
				:tag("field", { var = "Name", label = "Name", type = "text-single" }):up()
				:tag("field", { var = "Email", label = "Email", type = "text-single" }):up()
			:up();
	for username in usermanager.users(base_host) do
		if text == "" or username:lower():find(text, 1, true) then
			reply:tag("item")
				:tag("field", { var = "jid" }):tag("value"):text(jid_join(username, base_host)):up():up()
				:tag("field", { var = "Username" }):tag("value"):text(username):up():up()
				:tag("field", { var = "Name" }):tag("value"):text(username):up():up()
				:tag("field", { var = "Email" }):tag("value"):up():up()
			:up();
		end
	end
	origin.send(reply);
	return true;
end);
