/*
 * A parsed remote configuration made of a group list, ready and pending condition sets, action and
 * filter rules, and optional SDK settings. parse reads every part from one JSON object and treats
 * missing groups, actions, filters or settings as empty or null. toJson writes the parts back,
 * skipping empty lists and null settings. As a Rule, it hands itself to a RuleVisitor and exposes
 * its actions followed by its filters as children. lookup assigns a user to one group by hashing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig implements ItemListProvider, Rule {
    private static final String[] keys;

    private final ArrayGroupList groups;
    private final RuleContext triggers;
    private final EventSink targets;
    private final List<ActionRule> actions;
    private final List<FilterRule> filters;
    private final SdkSettings settings;

    private RemoteConfig(ArrayGroupList groups, RuleContext triggers, EventSink targets, List<ActionRule> actions, List<FilterRule> filters, SdkSettings settings) {
        this.groups = groups;
        this.triggers = triggers;
        this.targets = targets;
        this.actions = actions;
        this.filters = filters;
        this.settings = settings;
    }

    public static RemoteConfig parse(JSONObject json, AppContext ctx) throws JSONException {
        // Starting from an empty list means getGroupList is never null, and lookup sees a count of
        // 0 when the groups are absent.
        ArrayGroupList groupList = ArrayGroupList.createEmpty();
        JSONArray groupsArray = json.optJSONArray(keys[3]);
        if (groupsArray != null) {
            groupList = ArrayGroupList.fromJsonArray(groupsArray);
        }
        // RuleContext and EventSink read the top-level object itself rather than a sub-key, and
        // they pick out their own fields.
        RuleContext readyList = RuleContext.fromJson(json, ctx);
        EventSink pendingList = EventSink.fromJson(json, ctx);

        List<ActionRule> actionList = new ArrayList<>();
        JSONArray actionsArray = json.optJSONArray(keys[0]);
        if (actionsArray != null) {
            // Each element must be a JSON object, because getJSONObject throws JSONException
            // otherwise and the whole parse fails. The loop stops early when LoopFlags.stop is
            // set.
            for (int i = 0; i != actionsArray.length(); i++) {
                actionList.add(ActionRule.fromJson(actionsArray.getJSONObject(i), ctx));
                if (LoopFlags.stop) {
                    break;
                }
            }
        }

        List<FilterRule> filterList = new ArrayList<>();
        JSONArray filtersArray = json.optJSONArray(keys[1]);
        if (filtersArray != null) {
            for (int i = 0; i != filtersArray.length(); i++) {
                filterList.add(FilterRule.fromJson(filtersArray.getJSONObject(i), ctx));
                if (LoopFlags.stop) {
                    break;
                }
            }
        }

        // Settings stay null when absent, so getSettings can return null.
        SdkSettings settings = null;
        JSONObject settingsJson = json.optJSONObject(keys[2]);
        if (settingsJson != null) {
            settings = SdkSettings.fromJson(settingsJson);
        }

        return new RemoteConfig(groupList, readyList, pendingList, actionList, filterList, settings);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Groups are written only when there are some, so an empty list produces no key at all.
        if (!groups.getItems().isEmpty()) {
            JSONArray groupsArray = groups.toJsonArray();
            json.put(keys[4], groupsArray);
        }

        // The trigger and target conditions write their fields directly into the top-level object.
        triggers.writeTo(json);
        targets.writeTo(json);

        if (!actions.isEmpty()) {
            JSONArray actionsArray = new JSONArray();
            for (ActionRule action : actions) {
                actionsArray.put(action.toJson());
                if (LoopFlags.stop) {
                    break;
                }
            }
            json.put(keys[5], actionsArray);
        }

        if (!filters.isEmpty()) {
            JSONArray filtersArray = new JSONArray();
            for (FilterRule filter : filters) {
                filtersArray.put(filter.toJson());
                if (LoopFlags.stop) {
                    break;
                }
            }
            json.put(keys[7], filtersArray);
        }

        if (settings != null) {
            json.put(keys[6], settings.toJson());
        }

        return json;
    }

    @Override
    public List<Condition> getReady() {
        return triggers.getConditions();
    }

    @Override
    public List<Condition> getPending() {
        return targets.getConditions();
    }

    public ArrayGroupList getGroupList() {
        return groups;
    }

    public List<ActionRule> getActions() {
        return actions;
    }

    public List<FilterRule> getFilters() {
        return filters;
    }

    public SdkSettings getSettings() {
        return settings;
    }

    /** The user's group in this experiment: a stable hash of (key, tag) over the groups; null without key, tag or groups. */
    public Integer lookup(String key, String tag) {
        int count = groups.getItems().size();
        // A missing key, a missing tag or an empty group list yields null rather than a group
        // index.
        if (key == null || tag == null || count == 0) {
            return null;
        }
        CRC32 crc = new CRC32();
        // For key "user" and tag "exp", the bytes hashed are "4:userexp". The length prefix keeps
        // ("ab","c") and ("a","bc") apart as "2:abc" and "1:abc".
        crc.update((key.length() + ":" + key + tag).getBytes(StandardCharsets.UTF_8));
        // getValue is a non-negative value below 2^32, so % count gives 0 to count-1 and the int
        // cast loses nothing. The same inputs and group count always give the same index, but
        // changing the count reassigns users.
        return (int) (crc.getValue() % count);
    }

    @Override
    public boolean matches(RuleVisitor matchable) {
        return matchable.visit(this);
    }

    @Override
    public List<Rule> getChildren() {
        // The list is rebuilt on each call with actions first and then filters; it is
        // unmodifiable, but the rule objects are the ones this config holds.
        List<Rule> children = new ArrayList<>();
        children.addAll(getActions());
        children.addAll(getFilters());
        return Collections.unmodifiableList(children);
    }

    static {
        keys = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String encoded) {
        // The mask is chosen by i % 5 from five fixed values; for example, index 8 uses the case 3
        // mask. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 48;
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
