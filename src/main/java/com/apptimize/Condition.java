/*
 * Parses a targeting condition from JSON and evaluates it against a ConfigSnapshot, giving TRUE,
 * FALSE, or null when the outcome cannot be determined. fromJson reads one variable (five possible
 * kinds), an operator, and an operand whose shape is fixed by the operator's ValueType; logical
 * operators hold nested conditions, so parsing and evaluation recurse through a tree. evaluate
 * dispatches on that type: leaf types resolve the variable and compare it with the operand,
 * logical types combine child results, and lookup types query the snapshot's ValueProvider. toJson
 * writes the same shape back, and keysFor walks the tree to build URLs from named-variable
 * templates. The shared static disabled flag, copied into a local by many methods, cuts most of
 * their loops short after the first element.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Condition {
    /**
     * Tag passed to every Logger call in this class; the static block sets it to the class's
     * simple name.
     */
    static final String LOG_TAG;
    /**
     * Compiled once in the static block. compareVersions feeds each match to Integer.parseInt, so
     * a match that is not a valid int throws NumberFormatException, which compareStrings catches.
     */
    private static final Pattern VERSION_PATTERN;
    /**
     * Shape of the operand, derived from the operator by typeOf; evaluate, toJson and
     * toJsonWithValue all branch on it.
     */
    private ValueType type;
    private Operator operator = null;
    private Variable variable = null;
    /**
     * Runtime class follows type: LOGICAL holds an unmodifiable List of Condition with possible
     * null entries, LIST an unmodifiable List of String, Number or null, SET an unmodifiable Set
     * of String, KEY_VALUE an unmodifiable Map of String to String, and SCALAR or LOOKUP a String,
     * a Number or null.
     */
    private Object value = null;
    private AppContext context = null;
    /**
     * Operators missing from this map get ValueType.INVALID from typeOf, so a new Operator needs
     * an entry here before fromJson will read its operand.
     */
    private static final Map<Operator, ValueType> TYPE_BY_OPERATOR = new HashMap();
    /**
     * Public mutable flag shared by all instances; methods copy it into a local at entry, so a
     * change made during a call does not affect that call.
     */
    public static boolean disabled = false;
    /**
     * Decoded texts used as JSON keys and log messages, looked up by fixed index throughout; the
     * static block fills it before any other static initialiser here reads it.
     */
    private static final String[] STRINGS = new String[90];

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        // Entry i of the encoded array becomes STRINGS[i]; every lookup below depends on that
        // index, so entries must not be reordered.
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
        LOG_TAG = Condition.class.getSimpleName();
        // Fills TYPE_BY_OPERATOR; each operator maps to exactly one shape, which decides both
        // which JSON key fromJson reads and which evaluate branch runs.
        TYPE_BY_OPERATOR.put(Operator.EQUALS, ValueType.SCALAR);
        TYPE_BY_OPERATOR.put(Operator.NOT_EQUALS, ValueType.SCALAR);
        TYPE_BY_OPERATOR.put(Operator.MATCHES, ValueType.SCALAR);
        TYPE_BY_OPERATOR.put(Operator.NOT_MATCHES, ValueType.SCALAR);
        TYPE_BY_OPERATOR.put(Operator.GREATER_THAN, ValueType.SCALAR);
        TYPE_BY_OPERATOR.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SCALAR);
        TYPE_BY_OPERATOR.put(Operator.LESS_THAN, ValueType.SCALAR);
        TYPE_BY_OPERATOR.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SCALAR);
        TYPE_BY_OPERATOR.put(Operator.IS_TRUE, ValueType.SCALAR);
        TYPE_BY_OPERATOR.put(Operator.KEY_VALUE_MATCH, ValueType.KEY_VALUE);
        TYPE_BY_OPERATOR.put(Operator.IN_LIST, ValueType.LIST);
        TYPE_BY_OPERATOR.put(Operator.NOT_IN_LIST, ValueType.LIST);
        TYPE_BY_OPERATOR.put(Operator.INTERSECTS, ValueType.SET);
        TYPE_BY_OPERATOR.put(Operator.AND, ValueType.LOGICAL);
        TYPE_BY_OPERATOR.put(Operator.OR, ValueType.LOGICAL);
        TYPE_BY_OPERATOR.put(Operator.NOT, ValueType.LOGICAL);
        TYPE_BY_OPERATOR.put(Operator.IS_UNDEFINED, ValueType.LOGICAL);
        TYPE_BY_OPERATOR.put(Operator.IS_DEFINED, ValueType.LOGICAL);
        TYPE_BY_OPERATOR.put(Operator.IS_NULL, ValueType.LOOKUP);
        TYPE_BY_OPERATOR.put(Operator.IS_NOT_NULL, ValueType.LOOKUP);
        TYPE_BY_OPERATOR.put(Operator.IS_VALID, ValueType.LOOKUP);
        TYPE_BY_OPERATOR.put(Operator.IS_NOT_VALID, ValueType.LOOKUP);
        TYPE_BY_OPERATOR.put(Operator.IS_OPERATOR, ValueType.LOOKUP);
        TYPE_BY_OPERATOR.put(Operator.IS_NOT_OPERATOR, ValueType.LOOKUP);
        // Built after STRINGS so that decode is already usable; the pattern is compiled once and
        // reused by every compareVersions call.
        VERSION_PATTERN = Pattern.compile(decode(""));
    }

    /** XORs every character with a repeating five-value key. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // Interning lets identical decoded texts share one String instance.
        return new String(chars).intern();
    }

    /**
     * Private, so fromJson is the only way to create an instance, after it has matched the operand
     * to the type.
     */
    private Condition(ValueType type, Variable variable, Operator operator, Object value, AppContext context) {
        this.type = type;
        this.variable = variable;
        this.operator = operator;
        this.value = value;
        this.context = context;
    }

    /**
     * Any failure, including a checked JSONException, is rethrown through sneakyThrow, so callers
     * receive it without a throws clause.
     */
    public static Condition fromJson(JSONObject input, AppContext context) {
        try {
            boolean disabled = Condition.disabled;
            String stringState = input.optString(STRINGS[32], null);
            Variable variable;
            // The five variable keys are checked in a fixed order and each present one overwrites
            // variable; when more than one is present the count check near the end rejects the
            // whole condition.
            if (stringState != null) {
                variable = new StringVariable(stringState);
            } else {
                variable = null;
            }
            String expressionState = input.optString(STRINGS[41], null);
            if (expressionState != null) {
                variable = new ExpressionVariable(expressionState);
            }
            String listState = input.optString(STRINGS[42], null);
            if (listState != null) {
                variable = new ListVariable(listState);
            }
            String scriptState = input.optString(STRINGS[33], null);
            if (scriptState != null) {
                variable = new ScriptVariable(scriptState, context);
            }
            String namedState = input.optString(STRINGS[34], null);
            if (namedState != null) {
                variable = new NamedVariable(namedState);
            }
            String stateName = input.optString(STRINGS[44]);
            // An unknown operator name becomes Operator.INVALID, which typeOf maps to
            // ValueType.INVALID and the final else branch below.
            Operator operator = parseOperator(stateName);
            ValueType type = typeOf(operator);
            Object value = null;
            if (type == ValueType.LOGICAL) {
                JSONArray matchesSetJson = input.optJSONArray(STRINGS[37]);
                // With a null array and the flag clear, value stays null and evaluateLogic later
                // returns null for this condition.
                if (matchesSetJson != null || disabled) {
                    List<Condition> list = new ArrayList<>();
                    int i = 0;
                    while (i != matchesSetJson.length()) {
                        try {
                            // A child that fails to parse is kept as a null entry instead of
                            // aborting the parent; AND and OR then treat it as undetermined, and
                            // IS_DEFINED as undefined.
                            list.add(fromJson(matchesSetJson.getJSONObject(i), context));
                        } catch (Exception e) {
                            list.add(null);
                        }
                        i++;
                        if (disabled) {
                            break;
                        }
                    }
                    // Wrapped unmodifiable so the parsed tree cannot change after construction
                    // through this list.
                    value = Collections.unmodifiableList(list);
                }
            } else if (type == ValueType.LIST) {
                JSONArray values = input.optJSONArray(STRINGS[35]);
                if (values != null || disabled) {
                    List<Object> list = new ArrayList<>();
                    int i = 0;
                    while (i != values.length()) {
                        // JSON null and any entry that is neither a String nor a Number are stored
                        // as null; evaluateContains treats such an entry as undetermined unless
                        // another entry matches.
                        if (values.isNull(i)) {
                            list.add(null);
                        } else {
                            Object object = values.get(i);
                            if ((object instanceof String) || (object instanceof Number)) {
                                list.add(values.get(i));
                            } else {
                                list.add(null);
                            }
                        }
                        i++;
                        if (disabled) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableList(list);
                }
            } else if (type == ValueType.SET && operator == Operator.INTERSECTS) {
                JSONArray values = input.optJSONArray(STRINGS[36]);
                if (values != null || disabled) {
                    Set<String> set = new HashSet<>();
                    int i = 0;
                    while (i != values.length()) {
                        if (values.isNull(i)) {
                            set.add(null);
                        } else {
                            Object object = values.get(i);
                            if (object instanceof String) {
                                set.add((String) values.get(i));
                            } else if ((object instanceof Integer) || (object instanceof Number)) {
                                set.add(values.get(i).toString());
                            } else {
                                set.add(null);
                            }
                        }
                        i++;
                        if (disabled) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableSet(set);
                }
            } else if (type == ValueType.KEY_VALUE && operator == Operator.KEY_VALUE_MATCH) {
                JSONObject objectDict = input.optJSONObject(STRINGS[46]);
                if (objectDict != null || disabled) {
                    // evaluateKeyValuePair later reads this map as Map of String to String when
                    // building the expected Descriptor.
                    value = Collections.unmodifiableMap(JsonMapUtil.castMap(JsonUtil.toMap(objectDict), String.class));
                }
            } else if (type == ValueType.SCALAR || type == ValueType.LOOKUP) {
                // org.json reports isNull as true for a missing key as well as for an explicit
                // JSON null, so both give a null operand.
                if (input.isNull(STRINGS[39])) {
                    value = null;
                } else {
                    value = input.get(STRINGS[45]);
                    // Only strings and numbers are kept; a boolean, array or object operand
                    // becomes null.
                    if (!(value instanceof String) && !(value instanceof Number)) {
                        value = null;
                    }
                }
            } else {
                Logger.info(LOG_TAG, STRINGS[38]);
                // An INVALID type keeps whatever raw value the key holds, and evaluate later
                // returns null for it.
                value = input.opt(STRINGS[43]);
            }
            // Checked only after the operand is parsed, so a condition with several variable keys
            // fails here even though its operand was valid.
            if (JsonMapUtil.count(stringState, expressionState, listState, scriptState, namedState) > 1) {
                throw new JSONException(STRINGS[40]);
            }
            return new Condition(type, variable, operator, value, context);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Mirrors fromJson: the variable writes its own key, then the operator name, then the operand
     * under the key for its type; a null value writes no operand key.
     */
    public JSONObject toJson() throws JSONException {
        boolean disabled = Condition.disabled;
        JSONObject result = new JSONObject();
        if (this.variable != null) {
            this.variable.writeTo(result);
        }
        result.put(STRINGS[55], operatorName(this.operator));
        if (this.value != null) {
            if (this.type == ValueType.LOGICAL) {
                List<Condition> conditions = (List<Condition>) this.value;
                JSONArray jsonConditions = new JSONArray();
                for (Condition condition : conditions) {
                    if (condition == null) {
                        // A null child is written as JSONObject.NULL so the array keeps the same
                        // positions as the parsed list.
                        jsonConditions.put(JSONObject.NULL);
                    } else {
                        jsonConditions.put(condition.toJson());
                    }
                    if (disabled) {
                        break;
                    }
                }
                result.put(STRINGS[58], jsonConditions);
            } else if (this.type == ValueType.LIST) {
                List<Object> values = (List<Object>) this.value;
                JSONArray vals = new JSONArray();
                for (Object item : values) {
                    vals.put(item);
                    if (disabled) {
                        break;
                    }
                }
                result.put(STRINGS[54], vals);
            } else if (this.type == ValueType.SET) {
                Set<String> values = (Set<String>) this.value;
                JSONArray vals = new JSONArray();
                for (String item : values) {
                    vals.put(item);
                    if (disabled) {
                        break;
                    }
                }
                result.put(STRINGS[57], vals);
            } else if (this.type == ValueType.KEY_VALUE && this.operator == Operator.KEY_VALUE_MATCH) {
                Map<String, String> values = (Map<String, String>) this.value;
                result.put(STRINGS[56], new JSONObject(values));
            } else {
                // SCALAR, LOOKUP and INVALID operands all land here and are written as they are.
                result.put(STRINGS[59], this.value);
            }
        }
        return result;
    }

    /**
     * Entries must be non-null, because each one is serialised by calling its toJson.
     */
    public static JSONArray toJsonArray(List<Condition> conditions) throws JSONException {
        boolean disabled = Condition.disabled;
        JSONArray jsonConditions = new JSONArray();
        Iterator<Condition> it = conditions.iterator();
        while (it.hasNext()) {
            jsonConditions.put(it.next().toJson());
            if (disabled) {
                break;
            }
        }
        return jsonConditions;
    }

    /**
     * Only SCALAR and LIST conditions are reported; others return null, which toJsonArrayFor
     * skips. Resolving the value here has the same side effect as in evaluate: a null result
     * clears the variable.
     */
    public JSONObject toJsonWithValue(ConfigSnapshot source) throws JSONException {
        if (this.type != ValueType.SCALAR && this.type != ValueType.LIST) {
            return null;
        }
        JSONObject conditionJson = toJson();
        conditionJson.put(STRINGS[10], resolveValue(source));
        return conditionJson;
    }

    /**
     * Keeps only conditions whose evaluate returns TRUE; FALSE and undetermined null are dropped.
     * Condition overrides neither equals nor hashCode, so the set compares by identity and an
     * instance listed twice appears once.
     */
    public static Set<Condition> filterMatching(List<Condition> conditions, ConfigSnapshot source) {
        boolean disabled = Condition.disabled;
        HashSet hashSet = new HashSet();
        for (Condition condition : conditions) {
            Boolean conditionMet = condition.evaluate(source);
            if (conditionMet != null && conditionMet.booleanValue()) {
                hashSet.add(condition);
            }
            if (disabled) {
                break;
            }
        }
        return hashSet;
    }

    /**
     * The complement within the input, so FALSE and null results both end up here; each condition
     * is evaluated once, inside filterMatching.
     */
    public static Set<Condition> filterNotMatching(List<Condition> conditions, ConfigSnapshot source) {
        HashSet hashSet = new HashSet(conditions);
        hashSet.removeAll(filterMatching(conditions, source));
        return hashSet;
    }

    /**
     * Conditions whose toJsonWithValue returns null, meaning neither SCALAR nor LIST, are left
     * out, so the array can be shorter than the input.
     */
    public static JSONArray toJsonArrayFor(Collection<Condition> conditions, ConfigSnapshot source) throws JSONException {
        boolean disabled = Condition.disabled;
        JSONArray jsonConditions = new JSONArray();
        for (Condition condition : conditions) {
            JSONObject conditionJson = condition.toJsonWithValue(source);
            if (conditionJson != null) {
                jsonConditions.put(conditionJson);
            }
            if (disabled) {
                break;
            }
        }
        return jsonConditions;
    }

    /**
     * INVALID and any type without a branch give null. Leaf types need a variable and a non-null
     * resolved value; LOOKUP ignores the variable and reads the snapshot's ValueProvider directly.
     */
    public Boolean evaluate(ConfigSnapshot source) {
        if (this.type == ValueType.INVALID) {
            Logger.info(LOG_TAG, STRINGS[66]);
            return null;
        } else if (this.type == ValueType.SCALAR || this.type == ValueType.LIST || this.type == ValueType.KEY_VALUE || this.type == ValueType.SET) {
            // Computed before the null check, so the ternary keeps it from dereferencing a missing
            // variable.
            boolean caseSensitive = this.variable != null ? this.variable.isCaseSensitive(source) : false;
            if (this.variable == null) {
                Logger.warningTagged(LOG_TAG, STRINGS[67]);
                return null;
            }
            // resolveValue clears the variable when it resolves to null, so this call can change
            // the variable's state.
            Object resolvedVar = resolveValue(source);
            if (resolvedVar == null) {
                return null;
            }
            if (this.type == ValueType.SCALAR) {
                return evaluateValue(resolvedVar, caseSensitive);
            }
            if (this.type == ValueType.LIST) {
                return evaluateContains(resolvedVar, caseSensitive);
            }
            if (this.type == ValueType.SET) {
                return evaluateIntersects(resolvedVar);
            }
            // Only KEY_VALUE remains at this point.
            return evaluateKeyValuePair(resolvedVar);
        } else if (this.type == ValueType.LOGICAL) {
            return evaluateLogic(source);
        } else {
            if (this.type == ValueType.LOOKUP) {
                return evaluateLookup(source.getSource());
            }
            Logger.error(LOG_TAG, STRINGS[65] + this.type);
            return null;
        }
    }

    private Boolean evaluateValue(Object resolvedVar, boolean caseSensitive) {
        if (this.type != ValueType.SCALAR) {
            throw new IllegalStateException();
        } else if (resolvedVar == null) {
            Logger.info(LOG_TAG, STRINGS[0]);
            return null;
        } else {
            // compareValues does the type coercion and picks numeric, boolean or string
            // comparison.
            return compareValues(resolvedVar, this.operator, this.value, caseSensitive);
        }
    }

    /**
     * Coerces mixed number and string pairs first: with variable 5 and value "5.0" the value
     * becomes 5.0 and compareNumbers sees a delta of 0, giving TRUE for EQUALS. A failed parse
     * leaves the pair mixed, and the type checks below then log and return null.
     */
    private static Boolean compareValues(Object variable, Operator op, Object value, boolean caseSensitive) {
        if (variable == null) {
            return null;
        }
        if ((variable instanceof Number) && (value instanceof String)) {
            try {
                value = Double.valueOf((String) value);
            } catch (NumberFormatException e) {
            }
        }
        if ((variable instanceof String) && (value instanceof Number)) {
            try {
                variable = Double.valueOf((String) variable);
            } catch (NumberFormatException e) {
            }
        }
        if (!(variable instanceof String)) {
            if (variable instanceof Number) {
                if (value == null) {
                    Logger.warning(LOG_TAG, STRINGS[77]);
                    return null;
                } else if (!(value instanceof Number)) {
                    Logger.warning(LOG_TAG, STRINGS[76] + value + STRINGS[70] + value.getClass() + STRINGS[68]);
                    return null;
                } else {
                    return compareNumbers(((Number) variable).doubleValue(), op, ((Number) value).doubleValue());
                }
            } else if (!(variable instanceof Boolean) || value != null || op != Operator.IS_TRUE) {
                if (!(variable instanceof Boolean) || !(value instanceof String)) {
                    return null;
                }
                Boolean expected;
                // The operand must equal one of two fixed texts exactly; anything else is logged
                // and left undetermined.
                if (value.equals(STRINGS[73])) {
                    expected = true;
                } else if (!value.equals(STRINGS[69])) {
                    Logger.warning(LOG_TAG, STRINGS[72] + value);
                    return null;
                } else {
                    expected = false;
                }
                return compareBooleans(((Boolean) variable).booleanValue(), op, expected.booleanValue());
            } else {
                return (Boolean) variable;
            }
        } else if (value == null) {
            Logger.warning(LOG_TAG, STRINGS[74]);
            return null;
        } else if (!(value instanceof String)) {
            Logger.warning(LOG_TAG, STRINGS[75] + value + STRINGS[71] + value.getClass() + STRINGS[78]);
            return null;
        } else {
            return compareStrings((String) variable, op, (String) value, caseSensitive);
        }
    }

    /**
     * Only EQUALS is supported for booleans; every other operator logs and returns null.
     */
    private static Boolean compareBooleans(boolean variable, Operator op, boolean value) {
        Logger.verboseTagged(LOG_TAG, STRINGS[88] + operatorName(op) + STRINGS[86] + variable + STRINGS[89] + value);
        if (op == Operator.EQUALS) {
            return Boolean.valueOf(variable == value);
        }
        Logger.warning(LOG_TAG, STRINGS[87] + op);
        return null;
    }

    /**
     * Every comparison allows a tolerance of 1e-8 on the difference: 0.1 + 0.2 EQUALS 0.3 is TRUE
     * because the delta is about 5.5e-17, and GREATER_THAN needs a delta above 1e-8.
     */
    private static Boolean compareNumbers(double variable, Operator op, double value) {
        Logger.verboseTagged(LOG_TAG, STRINGS[64] + operatorName(op) + STRINGS[63] + variable + STRINGS[62] + value);
        double delta = variable - value;
        double epsilon = 1.0E-8d;
        if (op == Operator.EQUALS) {
            return Boolean.valueOf(Math.abs(delta) < 1.0E-8d);
        } else if (op == Operator.NOT_EQUALS) {
            return Boolean.valueOf(Math.abs(delta) > 1.0E-8d);
        } else if (op == Operator.GREATER_THAN) {
            return Boolean.valueOf(delta > 1.0E-8d);
        } else {
            if (op == Operator.GREATER_THAN_OR_EQUAL) {
                return Boolean.valueOf(delta > -1.0E-8d);
            } else if (op == Operator.LESS_THAN) {
                return Boolean.valueOf(delta < -1.0E-8d);
            } else if (op != Operator.LESS_THAN_OR_EQUAL) {
                return null;
            } else {
                // For LESS_THAN_OR_EQUAL the threshold flips: a delta below 1e-8 keeps epsilon at
                // 1e-8 and returns TRUE, while a delta of 1e-8 or more makes the test delta below
                // -1e-8, which is false. So 2 against 2.000000001 (delta -1e-9) gives TRUE, and 3
                // against 2 (delta 1) gives FALSE.
                if (delta >= 1.0E-8d) {
                    epsilon = -1.0E-8d;
                }
                return Boolean.valueOf(delta < epsilon);
            }
        }
    }

    /**
     * MATCHES and NOT_MATCHES always use a case-insensitive regex, whatever caseSensitive says.
     * Otherwise, case-insensitive mode supports only EQUALS and NOT_EQUALS, by lowercasing, while
     * case-sensitive mode sends every comparison, equality included, through compareVersions, so
     * equality there compares the pattern matches as numbers rather than the raw text.
     */
    private static Boolean compareStrings(String variable, Operator op, String value, boolean caseSensitive) {
        Logger.verboseTagged(LOG_TAG, STRINGS[50] + operatorName(op) + STRINGS[47] + variable + STRINGS[49] + value);
        if (op == Operator.MATCHES) {
            return matchesRegex(variable, value);
        }
        if (op == Operator.NOT_MATCHES) {
            Boolean regexResult = matchesRegex(variable, value);
            // An invalid pattern stays null instead of being negated into TRUE.
            if (regexResult == null) {
                return null;
            }
            return Boolean.valueOf(!regexResult.booleanValue());
        } else if (!caseSensitive) {
            if (op == Operator.EQUALS) {
                // toLowerCase without arguments uses the default locale.
                return Boolean.valueOf(variable.toLowerCase().equals(value.toLowerCase()));
            } else if (op != Operator.NOT_EQUALS) {
                return null;
            } else {
                return Boolean.valueOf(!variable.toLowerCase().equals(value.toLowerCase()));
            }
        } else {
            try {
                if (op == Operator.EQUALS) {
                    return Boolean.valueOf(compareVersions(variable, value) == 0);
                } else if (op == Operator.NOT_EQUALS) {
                    return Boolean.valueOf(compareVersions(variable, value) != 0);
                } else if (op == Operator.GREATER_THAN) {
                    return Boolean.valueOf(compareVersions(variable, value) > 0);
                } else if (op == Operator.GREATER_THAN_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(variable, value) >= 0);
                } else if (op == Operator.LESS_THAN) {
                    return Boolean.valueOf(compareVersions(variable, value) < 0);
                } else if (op == Operator.LESS_THAN_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(variable, value) <= 0);
                } else {
                    return null;
                }
            } catch (NumberFormatException e) {
                // parseInt inside compareVersions throws NumberFormatException when a match does
                // not fit an int, and the comparison becomes undetermined.
                Logger.errorWithThrowable(LOG_TAG, STRINGS[48], e);
                return null;
            }
        }
    }

    private static Boolean matchesRegex(String variable, String regexPattern) {
        try {
            // The pattern is compiled on every call, and matches() requires the whole variable to
            // match, so pattern "ab" does not match "abc".
            return Boolean.valueOf(Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE).matcher(variable).matches());
        } catch (PatternSyntaxException e) {
            Logger.errorTagged(LOG_TAG, STRINGS[61] + regexPattern);
            return null;
        }
    }

    /**
     * Recurses through logical children, skipping null ones; for any other condition it adds the
     * key from resolveKeyName. With the flag set it stops after the first child.
     */
    private void collectKeys(Set<String> keys, ConfigSnapshot source) {
        boolean disabled = Condition.disabled;
        if (this.value != null && this.type == ValueType.LOGICAL) {
            for (Condition condition : (List<Condition>) this.value) {
                if (condition != null) {
                    condition.collectKeys(keys, source);
                }
                if (disabled) {
                    return;
                }
            }
            return;
        }
        String key = resolveKeyName(source);
        // Null keys, from variables that are not NamedVariable or from a missing override, and
        // empty keys are not added.
        if (key != null && "".compareTo(key) != 0) {
            keys.add(key);
        }
    }

    /**
     * Only NamedVariable leaves yield a key. The property name selects a URL template from the
     * context's custom attributes; when none is found, a MissingKeyException is thrown and
     * propagates out of keysFor.
     */
    private String resolveKeyName(ConfigSnapshot source) {
        try {
            if (!(this.variable instanceof NamedVariable)) {
                return null;
            }
            String property = ((NamedVariable) this.variable).getPropertyName();
            String templateUrl = null;
            if (property != null) {
                templateUrl = source.getContext().getCustomAttributes().get(property);
            }
            if (templateUrl == null) {
                throw new MissingKeyException(STRINGS[5]);
            }
            return buildUrl(templateUrl, source.getOverrides(), source.getVersion());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static String buildUrl(String urlTemplate, Map<String, Object> overrides, int prodVersion) {
        try {
            String resultText = substitutePlaceholders(urlTemplate, overrides);
            // A missing override makes substitutePlaceholders return null, which is passed on
            // instead of building a URL; otherwise the version number is appended as one more
            // query parameter. A malformed result makes new URL throw, and that is rethrown
            // unchecked.
            return resultText == null ? null : appendQuery(new URL(resultText), STRINGS[51], Integer.toString(prodVersion)).toString();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /** Replaces each placeholder with the URL-encoded override; returns null if an override is missing. */
    static String substitutePlaceholders(String urlTemplate, Map<String, Object> overrides) {
        // Group 1 of each match names the override to use. An encoding error from URLEncoder is
        // rethrown unchecked.
        try {
            boolean disabled = Condition.disabled;
            String resultText = urlTemplate;
            Pattern pattern = Pattern.compile(STRINGS[8]);
            Matcher matcher = pattern.matcher(resultText);
            while (matcher.find()) {
                Object override = overrides.get(matcher.group(1));
                if (override == null) {
                    return null;
                }
                String encoded = URLEncoder.encode(override.toString(), STRINGS[9]);
                // replaceFirst resets the matcher before replacing, and start(0) afterwards gives
                // the offset of the replaced match. The new matcher's region starts just past the
                // inserted text: a match at offset 10 with a 5-character encoding resumes the
                // search at 15, so text taken from an override is not scanned again.
                resultText = matcher.replaceFirst(encoded);
                int searchStart = matcher.start(0) + encoded.length();
                matcher = pattern.matcher(resultText);
                matcher.region(searchStart, resultText.length());
                if (disabled) {
                    break;
                }
            }
            return resultText;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Builds the result as text: the full URL string, a separator, the encoded key, another
     * separator and the encoded value, then parses it as a new URL.
     */
    static URL appendQuery(URL url, String key, String value) {
        try {
            String query = url.getQuery();
            String amp = "";
            if (!(query == null || query.length() == 0)) {
                amp = "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append(url.toString());
            sb.append(amp);
            sb.append(URLEncoder.encode(key.toString(), STRINGS[52]));
            sb.append("");
            sb.append(URLEncoder.encode(value.toString(), STRINGS[53]));
            return new URL(sb.toString());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns a fresh set on each call. A MissingKeyException from resolveKeyName escapes
     * unchecked.
     */
    public Set<String> keysFor(ConfigSnapshot source) {
        HashSet hashSet = new HashSet();
        collectKeys(hashSet, source);
        return hashSet;
    }

    /**
     * Compares the successive pattern matches of the two strings pairwise as ints and stops at the
     * first difference; a side with no further match contributes 0. Matches 1,2 against 1,2,0 give
     * 0, and 1,10 against 1,9 give 1 because the values are compared as numbers, not as text.
     * Returns 0 once both sides are exhausted.
     */
    static int compareVersions(String variable, String value) {
        boolean disabled = Condition.disabled;
        Matcher lhsMatcher = VERSION_PATTERN.matcher(variable);
        Matcher rhsMatcher = VERSION_PATTERN.matcher(value);
        boolean right = true;
        boolean left = true;
        while (true) {
            if (!left && !right) {
                return 0;
            }
            int lhsValue = 0;
            int rhsValue = 0;
            left = lhsMatcher.find();
            if (left) {
                lhsValue = Integer.parseInt(lhsMatcher.group());
            }
            right = rhsMatcher.find();
            if (right) {
                rhsValue = Integer.parseInt(rhsMatcher.group());
            }
            if (lhsValue < rhsValue) {
                return -1;
            }
            if (lhsValue > rhsValue) {
                return 1;
            }
            if (disabled) {
                return 0;
            }
        }
    }

    /**
     * Requires a LIST condition. Each element is tried first with exact equals and then with
     * compareValues under EQUALS, which adds the number and string coercion and the case handling.
     */
    private Boolean evaluateContains(Object resolvedVar, boolean caseSensitive) {
        boolean disabled = Condition.disabled;
        if (this.type != ValueType.LIST) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            List<Object> values = (List) this.value;
            if (resolvedVar == null) {
                Logger.info(LOG_TAG, STRINGS[29]);
                return null;
            }
            Logger.verboseTagged(LOG_TAG, STRINGS[25] + operatorName(this.operator) + STRINGS[22] + resolvedVar + STRINGS[28] + values);
            Boolean memberResult = Boolean.FALSE;
            for (Object element : values) {
                if (element == null) {
                    memberResult = null;
                    Logger.verboseTagged(LOG_TAG, STRINGS[24] + resolvedVar + STRINGS[27]);
                    continue;
                }
                // Exact equals is tried first. Integer 5 and Double 5.0 are not equal here, so the
                // compareValues step below matches them numerically instead.
                if (resolvedVar.equals(element)) {
                    memberResult = Boolean.TRUE;
                    Logger.verboseTagged(LOG_TAG, STRINGS[26] + resolvedVar + STRINGS[23] + element);
                    if (!disabled) {
                        break;
                    }
                }
                // In case-sensitive mode this goes through compareVersions, so string elements are
                // compared by their numeric matches rather than by their text.
                Boolean equals = compareValues(resolvedVar, Operator.EQUALS, element, caseSensitive);
                if (equals == null) {
                    memberResult = null;
                    continue;
                }
                if (equals.booleanValue()) {
                    memberResult = Boolean.TRUE;
                    if (!disabled) {
                        break;
                    }
                }
                if (disabled) {
                    break;
                }
            }
            // An undetermined element decides the result only when no element matched: [null, "a"]
            // against "a" gives TRUE, [null, "b"] gives null, and null is returned as it is for
            // NOT_IN_LIST too, not negated.
            if (memberResult == null) {
                return null;
            }
            if (this.operator == Operator.NOT_IN_LIST) {
                return Boolean.valueOf(!memberResult.booleanValue());
            }
            if (this.operator == Operator.IN_LIST) {
                return memberResult;
            }
            return null;
        }
    }

    /**
     * Requires a SET condition. The resolved value is cast to a Set of String, and the result is
     * TRUE when the two sets share any element: {"a","b"} against {"b"} gives TRUE. A null entry
     * present in both sets also counts as shared.
     */
    private Boolean evaluateIntersects(Object resolvedVar) {
        if (this.type != ValueType.SET) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            Set<String> setOne = (Set) this.value;
            if (resolvedVar == null) {
                Logger.info(LOG_TAG, STRINGS[13]);
                return null;
            }
            Logger.verboseTagged(LOG_TAG, STRINGS[12] + operatorName(this.operator) + STRINGS[11] + resolvedVar + STRINGS[14] + setOne);
            Set<String> setTwo = (Set) resolvedVar;
            Set<String> intersection = new HashSet<>(setOne);
            intersection.retainAll(setTwo);
            return new Boolean(!intersection.isEmpty());
        }
    }

    /**
     * The resolved value must be a List of maps. The result is TRUE when any map, wrapped as a
     * Descriptor, compares at zero or above against the expected one under DefaultComparison; an
     * empty list gives FALSE.
     */
    private Boolean evaluateKeyValuePair(Object resolvedVar) {
        boolean disabled = Condition.disabled;
        if (this.type != ValueType.KEY_VALUE) {
            throw new IllegalStateException();
        } else if (this.operator != Operator.KEY_VALUE_MATCH) {
            Logger.warningTagged(LOG_TAG, STRINGS[79] + this.operator);
            return null;
        } else if (this.value == null) {
            return null;
        } else {
            Map<String, String> expectedKvp = (Map) this.value;
            List<Map<String, String>> actualAgents = (List) resolvedVar;
            if (resolvedVar == null) {
                Logger.info(LOG_TAG, STRINGS[83]);
                return null;
            }
            Logger.verboseTagged(LOG_TAG, STRINGS[80] + operatorName(this.operator) + STRINGS[82] + resolvedVar + STRINGS[81] + expectedKvp);
            Descriptor want = new Descriptor(expectedKvp);
            for (Map<String, String> kvpActualAgent : actualAgents) {
                if (want.compare(new Descriptor(kvpActualAgent), new DefaultComparison()) >= 0) {
                    return true;
                }
                if (disabled) {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * An empty operand list gives null, not a vacuous TRUE or FALSE. Child results are combined
     * with three-valued logic.
     */
    private Boolean evaluateLogic(ConfigSnapshot source) {
        boolean disabled = Condition.disabled;
        if (this.type != ValueType.LOGICAL) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            List<Condition> conditions = (List) this.value;
            if (conditions.size() < 1) {
                Logger.debugTagged(LOG_TAG, STRINGS[18]);
                return null;
            } else if (this.operator == Operator.AND) {
                // A FALSE operand overwrites any earlier null and stops the loop, while a null
                // operand only marks the result: [TRUE, null] gives null, [null, FALSE] gives
                // FALSE.
                Boolean result = Boolean.TRUE;
                for (Condition operand : conditions) {
                    if (operand == null) {
                        result = null;
                    } else {
                        Boolean operandResult = operand.evaluate(source);
                        if (operandResult == null) {
                            result = null;
                        } else if (!operandResult.booleanValue()) {
                            result = Boolean.FALSE;
                            if (!disabled) {
                                break;
                            }
                        } else {
                            // continue skips the flag check below, so a TRUE operand does not stop
                            // the loop early even when the flag is set.
                            continue;
                        }
                    }
                    if (disabled) {
                        break;
                    }
                }
                return result;
            } else if (this.operator == Operator.OR) {
                // Mirror of AND: a TRUE operand decides and stops the loop, and a null operand
                // makes the result null unless a later operand is TRUE.
                Boolean result = Boolean.FALSE;
                for (Condition operand : conditions) {
                    if (operand == null) {
                        result = null;
                    } else {
                        Boolean operandResult = operand.evaluate(source);
                        if (operandResult == null) {
                            result = null;
                        } else if (operandResult.booleanValue()) {
                            result = Boolean.TRUE;
                            if (!disabled) {
                                break;
                            }
                        } else {
                            continue;
                        }
                    }
                    if (disabled) {
                        break;
                    }
                }
                return result;
            } else if (this.operator == Operator.NOT) {
                // NOT needs exactly one operand; an undetermined operand stays undetermined.
                if (conditions.size() != 1) {
                    Logger.error(LOG_TAG, STRINGS[21]);
                    return null;
                }
                Condition operand = conditions.get(0);
                if (operand == null) {
                    return null;
                }
                Boolean operandResult = operand.evaluate(source);
                if (operandResult == null) {
                    return null;
                }
                return Boolean.valueOf(!operandResult.booleanValue());
            } else if (this.operator != Operator.IS_UNDEFINED && this.operator != Operator.IS_DEFINED) {
                // Any other operator reaching here yields null.
                return null;
            } else {
                // Defined means the operand evaluated to a non-null result, so FALSE counts as
                // defined. A null operand or a null result makes IS_UNDEFINED TRUE and IS_DEFINED
                // FALSE.
                if (conditions.size() != 1) {
                    Logger.error(LOG_TAG, STRINGS[20] + operatorName(this.operator) + STRINGS[19]);
                    return null;
                }
                Condition operand = conditions.get(0);
                if (operand == null) {
                    return Boolean.valueOf(this.operator == Operator.IS_UNDEFINED);
                }
                Boolean operandResult = operand.evaluate(source);
                if (operandResult == null) {
                    return Boolean.valueOf(this.operator == Operator.IS_UNDEFINED);
                }
                return Boolean.valueOf(this.operator != Operator.IS_UNDEFINED);
            }
        }
    }

    /**
     * The String operand is the key looked up in the ValueProvider. IS_NULL is also TRUE when the
     * key is not valid, because lookupValue returns null without reading.
     */
    private Boolean evaluateLookup(ValueProvider valueSource) {
        if (this.value != null && (this.value instanceof String)) {
            if (this.operator == Operator.IS_NULL) {
                return Boolean.valueOf(lookupValue((String) this.value, valueSource) == null);
            } else if (this.operator == Operator.IS_NOT_NULL) {
                return Boolean.valueOf(lookupValue((String) this.value, valueSource) != null);
            } else if (this.operator == Operator.IS_VALID) {
                return Boolean.valueOf(isValid((String) this.value, valueSource));
            } else if (this.operator == Operator.IS_NOT_VALID) {
                return Boolean.valueOf(!isValid((String) this.value, valueSource));
            } else if (this.operator == Operator.IS_OPERATOR) {
                // Tests whether the operand text is itself a known operator name; parseOperator
                // logs a warning for an unknown name.
                return Boolean.valueOf(parseOperator((String) this.value) != Operator.INVALID);
            } else if (this.operator == Operator.IS_NOT_OPERATOR) {
                return Boolean.valueOf(parseOperator((String) this.value) == Operator.INVALID);
            } else {
                Logger.warning(LOG_TAG, STRINGS[7] + operatorName(this.operator));
                return null;
            }
        } else {
            // With a null or non-String operand, the negative operators give TRUE and the positive
            // ones FALSE, so IS_NULL with a numeric operand is TRUE.
            if (this.operator == Operator.IS_NULL || this.operator == Operator.IS_NOT_VALID || this.operator == Operator.IS_NOT_OPERATOR || this.operator == Operator.IS_NOT_NULL || this.operator == Operator.IS_VALID || this.operator == Operator.IS_OPERATOR) {
                if (this.operator == Operator.IS_NULL || this.operator == Operator.IS_NOT_VALID || this.operator == Operator.IS_NOT_OPERATOR) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
            Logger.warning(LOG_TAG, STRINGS[6] + operatorName(this.operator));
            return null;
        }
    }

    /**
     * Only leaf types resolve; the variable must be non-null, which evaluate checks before
     * calling. Any other type throws IllegalStateException.
     */
    private Object resolveValue(ConfigSnapshot source) {
        if (this.type == ValueType.SCALAR || this.type == ValueType.LIST || this.type == ValueType.KEY_VALUE || this.type == ValueType.SET) {
            Object result = this.variable.resolve(source);
            if (result == null) {
                // A null resolution runs the variable's clear method before null is returned.
                this.variable.clear();
            }
            return result;
        }
        throw new IllegalStateException(STRINGS[60]);
    }

    /**
     * An invalid key gives null without calling getValue. A RuntimeException from getValue is
     * logged and also treated as null, so IS_NULL turns TRUE.
     */
    private static Object lookupValue(String resolvedVar, ValueProvider valueSource) {
        if (!isValid(resolvedVar, valueSource)) {
            return null;
        }
        try {
            Object result = valueSource.getValue(resolvedVar);
            if (result == null) {
                Logger.debugTagged(LOG_TAG, STRINGS[17] + resolvedVar);
            }
            return result;
        } catch (RuntimeException exc) {
            Logger.errorWithThrowable(LOG_TAG, STRINGS[15] + resolvedVar, exc);
            Logger.debugTagged(LOG_TAG, STRINGS[16] + resolvedVar);
            return null;
        }
    }

    /**
     * Delegates to the provider's isTrue; a false result is logged at debug level.
     */
    private static boolean isValid(String resolvedVar, ValueProvider valueSource) {
        boolean result = valueSource.isTrue(resolvedVar);
        if (!result) {
            Logger.debugTagged(LOG_TAG, STRINGS[85] + resolvedVar + STRINGS[84]);
        }
        return result;
    }

    /**
     * Delegates to Operator.fromString; an unknown name is logged and returned as Operator.INVALID
     * rather than thrown.
     */
    static Operator parseOperator(String operator) {
        Operator result = Operator.fromString(operator);
        if (result == Operator.INVALID) {
            Logger.warningTagged(LOG_TAG, STRINGS[3] + operator + STRINGS[4]);
        }
        return result;
    }

    /**
     * INVALID is still named, after a warning; a null operator throws NullPointerException from
     * toString.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.INVALID) {
            Logger.warning(LOG_TAG, STRINGS[2] + operator + STRINGS[1]);
        }
        return operator.toString();
    }

    /**
     * A null or unmapped operator gives ValueType.INVALID, which evaluate turns into null.
     */
    static ValueType typeOf(Operator operator) {
        if (TYPE_BY_OPERATOR.containsKey(operator)) {
            return TYPE_BY_OPERATOR.get(operator);
        }
        Logger.warning(LOG_TAG, STRINGS[30] + operator + STRINGS[31]);
        return ValueType.INVALID;
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so checked throwables pass through unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...), which the
        // compiler treats as ending the path.
        throw (T) thrown;
    }
}
