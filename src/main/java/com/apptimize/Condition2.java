/*
 * Turns JSON objects into a tree of conditions, writes them back to JSON, and evaluates them
 * against an EvalContext to true, false, or null when the answer cannot be decided. parse picks a
 * property source from whichever source key is present, maps the operator to a ValueType through
 * OPERAND_TYPES, and reads the operand in the shape that type needs. evaluate switches on the same
 * ValueType to value, list, set, compound or lookup evaluation, and compound nodes recurse into
 * their children. Static helpers also build URLs from templates for FieldSource properties and
 * compare version strings part by part. Both static blocks must have run before parsing, since
 * JSON keys, log text and operand types all come from the tables they fill.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Condition2 {
    /**
     * Source of the actual value that is compared. It is null when the JSON held no source key,
     * and evaluate then returns null for VALUE, LIST and SET conditions.
     */
    private DataProperty property;
    private Operator operator;
    /**
     * Operand whose shape follows operandType: an unmodifiable List<Condition2> for COMPOUND, an
     * unmodifiable List of String, Number or null for LIST, an unmodifiable Set<String> for SET, a
     * String or Number for VALUE and LOOKUP, or null when absent.
     */
    private Object value;
    /**
     * Given to parse; the same runner is handed to MapDataProperty and to every child condition
     * parsed from the same JSON.
     */
    private TaskRunner taskRunner;
    /**
     * Derived from operator by getValueType during parse. It fixes both how value is laid out and
     * which evaluate path runs; it is INVALID when the operator has no entry in OPERAND_TYPES.
     */
    private ValueType operandType;
    static final String TAG = Condition2.class.getSimpleName();
    /**
     * Decoded table whose slots serve as JSON keys, log message pieces and literal values; the
     * first static block fills all 83 slots at class load.
     */
    private static final String[] STRINGS = new String[83];
    // finds the numeric parts of a version string
    private static final Pattern VERSION_NUMBER_PATTERN = Pattern.compile(decode(""));
    /**
     * Operator to operand-shape table, filled by the static block at the end of the class. Any
     * operator missing from it, including UNRECOGNIZED, makes getValueType return INVALID.
     */
    private static final Map<Operator, ValueType> OPERAND_TYPES = new HashMap<>();

    static {
        // Decodes each entry once at class load, so later lookups are plain array reads. The table
        // has exactly 83 entries, matching the size of STRINGS, so every index used below is
        // filled.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""
        };
        for (int k = 0; k < encoded.length; k++) {
            STRINGS[k] = decode(encoded[k]);
        }
    }

    /**
     * Private, so parse is the only way to create a condition.
     */
    private Condition2(ValueType operandType, DataProperty property, Operator operator, Object value, TaskRunner taskRunner) {
        this.operandType = operandType;
        this.property = property;
        this.operator = operator;
        this.value = value;
        this.taskRunner = taskRunner;
    }

    // XOR-decodes an entry of the string table with a repeating five-value key
    private static String decode(String encoded) {
        // XOR with the same key undoes itself, so this both encodes and decodes. For example, the
        // character at index 7 uses key index 7 % 5 = 2, which is 29.
        char[] chars = encoded.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int key;
            switch (k % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[k] = (char) (chars[k] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Reads a condition and, for COMPOUND operators, its children recursively. Source keys are
     * checked in a fixed order, so a later one overwrites an earlier property. If two or more are
     * present, the count check at the end throws anyway. Any failure, including a JSONException
     * from a missing operand, is rethrown unchecked through sneakyThrow.
     */
    public static Condition2 parse(JSONObject object, TaskRunner taskRunner) {
        try {
            DataProperty property = null;
            String constantName = object.optString(STRINGS[8], null);
            if (constantName != null) {
                property = new ConstantSource(constantName);
            }
            String variableKey = object.optString(STRINGS[9], null);
            if (variableKey != null) {
                property = new VariableSource(variableKey);
            }
            String keyPath = object.optString(STRINGS[16], null);
            if (keyPath != null) {
                property = new ArgumentSource(keyPath);
            }
            String contextual = object.optString(STRINGS[10], null);
            if (contextual != null) {
                property = new MapDataProperty(contextual, taskRunner);
            }
            String fieldId = object.optString(STRINGS[18], null);
            if (fieldId != null) {
                property = new FieldSource(fieldId);
            }
            Operator operator = parseOperator(object.optString(STRINGS[7]));
            ValueType operandType = getValueType(operator);
            Object value;
            // A child that fails to parse is stored as null rather than dropped, so positions are
            // kept and evaluation treats it as unknown. AND and OR then give null unless another
            // child decides them, and IS_UNDEFINED gives true.
            if (operandType == ValueType.COMPOUND) {
                JSONArray array = object.optJSONArray(STRINGS[12]);
                if (array == null) {
                    value = null;
                } else {
                    List<Condition2> list = new ArrayList<>();
                    for (int k = 0; k != array.length(); k++) {
                        try {
                            list.add(parse(array.getJSONObject(k), taskRunner));
                        } catch (Exception e) {
                            list.add(null);
                        }
                    }
                    value = Collections.unmodifiableList(list);
                }
            } else if (operandType == ValueType.LIST) {
                // Only strings and numbers are kept. Booleans, objects, arrays and JSON null
                // become null placeholders, which evaluateList reads as undecidable items.
                JSONArray array = object.optJSONArray(STRINGS[13]);
                if (array == null) {
                    value = null;
                } else {
                    List<Object> list = new ArrayList<>();
                    for (int k = 0; k != array.length(); k++) {
                        if (array.isNull(k)) {
                            list.add(null);
                        } else {
                            Object item = array.get(k);
                            if ((item instanceof String) || (item instanceof Number))
                                list.add(array.get(k));
                            else
                                list.add(null);
                        }
                    }
                    value = Collections.unmodifiableList(list);
                }
            } else if ((operandType == ValueType.SET) && (operator == Operator.INTERSECTS)) {
                JSONArray array = object.optJSONArray(STRINGS[11]);
                if (array == null) {
                    value = null;
                } else {
                    Set<String> set = new HashSet<>();
                    for (int k = 0; k != array.length(); k++) {
                        if (array.isNull(k)) {
                            set.add(null);
                        } else {
                            Object item = array.get(k);
                            if (item instanceof String)
                                set.add((String) array.get(k));
                            else if ((item instanceof Integer) || (item instanceof Number))
                                set.add(array.get(k).toString());
                            else
                                set.add(null);
                        }
                    }
                    value = Collections.unmodifiableSet(set);
                }
            } else if ((operandType == ValueType.VALUE) || (operandType == ValueType.LOOKUP)) {
                if (object.isNull(STRINGS[5])) {
                    value = null;
                } else {
                    value = object.get(STRINGS[6]);
                    if (!(value instanceof String) && !(value instanceof Number))
                        value = null;
                }
            } else {
                // This is reached for INVALID operand types. The raw operand is kept without type
                // checks so that toJson can write it back unchanged.
                ApptimizeLog.logInfo(TAG, STRINGS[14]);
                value = object.opt(STRINGS[15]);
            }
            // Rejects objects that name two or more sources, for example both a constant and a
            // variable key, even though a property was already chosen above.
            if (GeneralUtils.countNonNull(constantName, variableKey, keyPath, contextual, fieldId) > 1)
                throw new JSONException(STRINGS[17]);
            return new Condition2(operandType, property, operator, value, taskRunner);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reverses parse: the property writes its own key, then the operator name, then the operand
     * under the key for its type. A null operand is left out entirely. Null children of a compound
     * are written as JSON null so the array keeps its length.
     */
    public JSONObject toJson() {
        try {
            JSONObject object = new JSONObject();
            if (this.property != null)
                this.property.writeTo(object);
            object.put(STRINGS[35], operatorName(this.operator));
            if (this.value == null)
                return object;
            if (this.operandType == ValueType.COMPOUND) {
                JSONArray array = new JSONArray();
                for (Condition2 condition : (List<Condition2>) this.value) {
                    if (condition == null)
                        array.put(JSONObject.NULL);
                    else
                        array.put(condition.toJson());
                }
                object.put(STRINGS[39], array);
                return object;
            }
            if (this.operandType == ValueType.LIST) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) this.value) {
                    array.put(item);
                }
                object.put(STRINGS[36], array);
                return object;
            }
            if (this.operandType == ValueType.SET) {
                JSONArray array = new JSONArray();
                for (Object item : (Set<?>) this.value) {
                    array.put(item);
                }
                object.put(STRINGS[37], array);
                return object;
            }
            object.put(STRINGS[38], this.value);
            return object;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Every element must be non-null, since toJson is called on each one.
     */
    public static JSONArray listToJson(List<Condition2> conditions) {
        JSONArray array = new JSONArray();
        for (Condition2 condition : conditions)
            array.put(condition.toJson());
        return array;
    }

    /**
     * Produces output only for VALUE and LIST conditions and returns null for all others, which
     * toJsonArray skips. It adds the value resolved from the context under an extra key. Resolving
     * may call clear() on the property when it yields null.
     */
    public JSONObject toJsonFiltered(EvalContext context) {
        try {
            if ((this.operandType != ValueType.VALUE) && (this.operandType != ValueType.LIST))
                return null;
            JSONObject object = toJson();
            object.put(STRINGS[58], resolveValue(context));
            return object;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only a definite true counts; false and null are both left out. The result is a HashSet keyed
     * by object identity, since this class does not override equals, so the same instance listed
     * twice appears once.
     */
    public static Set<Condition2> filterMatching(List<Condition2> conditions, EvalContext context) {
        Set<Condition2> matching = new HashSet<>();
        for (Condition2 condition : conditions) {
            Boolean result = condition.evaluate(context);
            if ((result != null) && (result.booleanValue()))
                matching.add(condition);
        }
        return matching;
    }

    /**
     * Returns the complement of filterMatching: the conditions whose result is false or null.
     */
    public static Set<Condition2> filterNotMatching(List<Condition2> conditions, EvalContext context) {
        Set<Condition2> notMatching = new HashSet<>(conditions);
        notMatching.removeAll(filterMatching(conditions, context));
        return notMatching;
    }

    public static JSONArray toJsonArray(Collection<Condition2> conditions, EvalContext context) {
        JSONArray array = new JSONArray();
        for (Condition2 condition : conditions) {
            JSONObject object = condition.toJsonFiltered(context);
            if (object != null)
                array.put(object);
        }
        return array;
    }

    /**
     * The checks run in order. INVALID is rejected first. COMPOUND and LOOKUP go next because they
     * do not read the property; LOOKUP uses the context's attribute store instead. Only then is
     * the property required. property.matches decides whether string comparisons treat their
     * values as version numbers.
     */
    public Boolean evaluate(EvalContext context) {
        if (this.operandType == ValueType.INVALID) {
            ApptimizeLog.logInfo(TAG, STRINGS[81]);
            return null;
        }
        if ((this.operandType != ValueType.VALUE) && (this.operandType != ValueType.LIST) && (this.operandType != ValueType.SET)) {
            if (this.operandType == ValueType.COMPOUND)
                return evaluateCombined(context);
            if (this.operandType == ValueType.LOOKUP)
                return evaluateProperty(context.getSource());
            ApptimizeLog.logError(TAG, STRINGS[80] + this.operandType);
            return null;
        }
        if (this.property == null) {
            ApptimizeLog.logInfo(TAG, STRINGS[82]);
            return null;
        }
        boolean asVersion = this.property.matches(context);
        Object resolved = resolveValue(context);
        if (resolved == null)
            return null;
        if (this.operandType == ValueType.VALUE)
            return evaluateValue(resolved, asVersion);
        if (this.operandType == ValueType.LIST)
            return evaluateList(resolved, asVersion);
        if (this.operandType == ValueType.SET)
            return evaluateSet(resolved);
        return Boolean.valueOf(false);
    }

    /**
     * Guards against being called for another operand type, then delegates the comparison to
     * compareValues.
     */
    private Boolean evaluateValue(Object actual, boolean asVersion) {
        if (this.operandType != ValueType.VALUE)
            throw new IllegalStateException();
        if (actual == null) {
            ApptimizeLog.logInfo(TAG, STRINGS[68]);
            return null;
        }
        return compareValues(actual, this.operator, this.value, asVersion);
    }

    /**
     * Coerces one mismatched pair before comparing. For example, actual 5 with expected "5.0"
     * turns expected into 5.0, and EQUALS gives true. Actual "abc" with expected 3 stays a string,
     * so the number operand is rejected and the result is null. Boolean actuals pass through
     * directly for IS_TRUE with no operand. Otherwise the operand must be one of the two table
     * strings that the code maps to true and to false.
     */
    private static Boolean compareValues(Object actual, Operator operator, Object expected, boolean asVersion) {
        if (actual == null)
            return null;
        if ((actual instanceof Number) && (expected instanceof String)) {
            try {
                expected = Double.valueOf((String) expected);
            } catch (NumberFormatException e) {
            }
        }
        if ((actual instanceof String) && (expected instanceof Number)) {
            try {
                actual = Double.valueOf((String) actual);
            } catch (NumberFormatException e) {
            }
        }
        if (actual instanceof String) {
            if (expected == null) {
                ApptimizeLog.logWarning(TAG, STRINGS[54]);
                return null;
            }
            if (!(expected instanceof String)) {
                ApptimizeLog.logWarning(TAG, STRINGS[48] + expected + STRINGS[49] + expected.getClass() + STRINGS[45]);
                return null;
            }
            return compareStrings((String) actual, operator, (String) expected, asVersion);
        }
        if (actual instanceof Number) {
            if (expected == null) {
                ApptimizeLog.logWarning(TAG, STRINGS[47]);
                return null;
            }
            if (!(expected instanceof Number)) {
                ApptimizeLog.logWarning(TAG, STRINGS[55] + expected + STRINGS[52] + expected.getClass() + STRINGS[46]);
                return null;
            }
            return compareNumbers(((Number) actual).doubleValue(), operator, ((Number) expected).doubleValue());
        }
        if ((actual instanceof Boolean) && (expected == null) && (operator == Operator.IS_TRUE))
            return (Boolean) actual;
        if (!(actual instanceof Boolean))
            return null;
        if (!(expected instanceof String))
            return null;
        if (expected.equals(STRINGS[53])) {
            expected = Boolean.valueOf(true);
        } else if (expected.equals(STRINGS[50])) {
            expected = Boolean.valueOf(false);
        } else {
            ApptimizeLog.logWarning(TAG, STRINGS[51] + expected);
            return null;
        }
        return compareBooleans(((Boolean) actual).booleanValue(), operator, ((Boolean) expected).booleanValue());
    }

    /**
     * EQUALS is the only operator supported for booleans; every other operator gives null after a
     * warning.
     */
    private static Boolean compareBooleans(boolean actual, Operator operator, boolean expected) {
        ApptimizeLog.logVerbose(TAG, STRINGS[27] + operatorName(operator) + STRINGS[29] + actual + STRINGS[26] + expected);
        if (operator != Operator.EQUALS) {
            ApptimizeLog.logWarning(TAG, STRINGS[28] + operator);
            return null;
        }
        return Boolean.valueOf(actual == expected);
    }

    /**
     * Compares with a tolerance of 1e-8. For example, actual 3.000000001 against 3 gives a
     * difference of 1e-9: EQUALS and GREATER_OR_EQUAL are true, while GREATER_THAN is false.
     * Operators not listed here give null.
     */
    private static Boolean compareNumbers(double actual, Operator operator, double expected) {
        ApptimizeLog.logVerbose(TAG, STRINGS[42] + operatorName(operator) + STRINGS[40] + actual + STRINGS[41] + expected);
        double difference = actual - expected;
        double epsilon = 1.0E-08D;
        if (operator == Operator.EQUALS)
            return Boolean.valueOf(Math.abs(difference) < epsilon);
        if (operator == Operator.NOT_EQUALS)
            return Boolean.valueOf(Math.abs(difference) > epsilon);
        if (operator == Operator.GREATER_THAN)
            return Boolean.valueOf(difference > epsilon);
        if (operator == Operator.GREATER_OR_EQUAL)
            return Boolean.valueOf(difference > -epsilon);
        if (operator == Operator.LESS_THAN)
            return Boolean.valueOf(difference < -epsilon);
        if (operator == Operator.LESS_OR_EQUAL)
            return Boolean.valueOf(difference < epsilon);
        return null;
    }

    /**
     * MATCHES and NOT_MATCHES always use the regex, whatever asVersion says. Plain strings support
     * only case-insensitive EQUALS and NOT_EQUALS. In version mode, all six ordering operators go
     * through compareVersions, and a part too large for an int ends in a NumberFormatException,
     * which gives null.
     */
    private static Boolean compareStrings(String actual, Operator operator, String expected, boolean asVersion) {
        ApptimizeLog.logVerbose(TAG, STRINGS[60] + operatorName(operator) + STRINGS[62] + actual + STRINGS[59] + expected);
        if (operator == Operator.MATCHES)
            return matchesRegex(actual, expected);
        if (operator == Operator.NOT_MATCHES) {
            Boolean matched = matchesRegex(actual, expected);
            if (matched == null)
                return null;
            return Boolean.valueOf(!matched.booleanValue());
        }
        if (!asVersion) {
            if (operator == Operator.EQUALS)
                return Boolean.valueOf(actual.toLowerCase().equals(expected.toLowerCase()));
            if (operator != Operator.NOT_EQUALS)
                return null;
            return Boolean.valueOf(!actual.toLowerCase().equals(expected.toLowerCase()));
        }
        try {
            if (operator == Operator.EQUALS)
                return Boolean.valueOf(compareVersions(actual, expected) == 0);
            if (operator == Operator.NOT_EQUALS)
                return Boolean.valueOf(compareVersions(actual, expected) != 0);
            if (operator == Operator.GREATER_THAN)
                return Boolean.valueOf(compareVersions(actual, expected) > 0);
            if (operator == Operator.GREATER_OR_EQUAL)
                return Boolean.valueOf(compareVersions(actual, expected) >= 0);
            if (operator == Operator.LESS_THAN)
                return Boolean.valueOf(compareVersions(actual, expected) < 0);
            if (operator != Operator.LESS_OR_EQUAL)
                return null;
            return Boolean.valueOf(compareVersions(actual, expected) <= 0);
        } catch (NumberFormatException e) {
            ApptimizeLog.logVerbose(TAG, STRINGS[61], e);
            return null;
        }
    }

    /**
     * matches() requires the whole text to match the case-insensitive pattern, not just part of
     * it. A pattern that does not compile is logged and gives null, so NOT_MATCHES also gives null
     * in that case.
     */
    private static Boolean matchesRegex(String text, String regex) {
        try {
            return Boolean.valueOf(Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text).matches());
        } catch (PatternSyntaxException e) {
            ApptimizeLog.logError(TAG, STRINGS[79] + regex);
        }
        return null;
    }

    /**
     * Walks compound children recursively. Each leaf adds the URL built for it, and null or empty
     * results are skipped. A FieldSource with no template throws out of resolveStringValue, and
     * that exception ends the whole walk.
     */
    private void collectKeys(Set<String> keys, EvalContext context) {
        if ((this.value != null) && (this.operandType == ValueType.COMPOUND)) {
            for (Condition2 condition : (List<Condition2>) this.value) {
                if (condition != null)
                    condition.collectKeys(keys, context);
            }
            return;
        }
        String key = resolveStringValue(context);
        if ((key == null) || ("".compareTo(key) == 0))
            return;
        keys.add(key);
    }

    /**
     * Only FieldSource properties yield a string. The field id selects a URL template from the
     * user's templates, which is filled with every context attribute and tagged with the context
     * version.
     */
    private String resolveStringValue(EvalContext context) {
        try {
            if (!(this.property instanceof FieldSource))
                return null;
            String template = null;
            String templateKey = ((FieldSource) this.property).id;
            if (templateKey != null)
                template = (String) context.getUser().getUrlTemplates().get(templateKey);
            if (template == null)
                throw new ConfigException(STRINGS[65]);
            return buildUrl(template, context.getAllAttributes(), context.getVersion());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns null when any placeholder has no matching parameter; otherwise it appends the
     * revision as a query parameter. For example, revision 12 is appended as the text "12".
     */
    public static String buildUrl(String template, Map<String, Object> parameters, int revision) {
        try {
            String url = substituteParams(template, parameters);
            if (url == null)
                return null;
            return appendQuery(new URL(url), STRINGS[25], Integer.toString(revision)).toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // replaces each placeholder with its URL-encoded parameter; null if a parameter is missing
    static String substituteParams(String template, Map<String, Object> parameters) {
        try {
            String result = template;
            Pattern pattern = Pattern.compile(STRINGS[1]);
            Matcher matcher = pattern.matcher(result);
            // group(1) is the placeholder's parameter name. After each replacement, a new matcher
            // over the updated string starts its region just past the inserted text, so encoded
            // values are never searched for placeholders. For example, a placeholder at position
            // 10 replaced by 5 encoded characters resumes the search at 15.
            while (matcher.find()) {
                Object parameter = parameters.get(matcher.group(1));
                if (parameter == null)
                    return null;
                String encoded = URLEncoder.encode(parameter.toString(), STRINGS[0]);
                result = matcher.replaceFirst(encoded);
                int end = matcher.start(0) + encoded.length();
                matcher = pattern.matcher(result);
                matcher.region(end, result.length());
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The separator depends on whether the URL already has a non-empty query. Both name and value
     * are URL-encoded before being joined onto the full URL text. A result that is not a valid URL
     * is rethrown unchecked.
     */
    static URL appendQuery(URL url, String name, String value) {
        try {
            String query = url.getQuery();
            String separator;
            if ((query != null) && (query.length() != 0))
                separator = "";
            else
                separator = "";
            String suffix = separator + URLEncoder.encode(name.toString(), STRINGS[63]) + "" + URLEncoder.encode(value.toString(), STRINGS[64]);
            return new URL(url.toString() + suffix);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Collects into a fresh set, so the same URL reached from several leaves is stored once.
     */
    public Set<String> getKeys(EvalContext context) {
        HashSet<String> keys = new HashSet<>();
        collectKeys(keys, context);
        return keys;
    }

    // compares the numeric parts of two version strings one by one
    static int compareVersions(String first, String second) {
        Matcher firstMatcher = VERSION_NUMBER_PATTERN.matcher(first);
        Matcher secondMatcher = VERSION_NUMBER_PATTERN.matcher(second);
        boolean firstFound = true;
        boolean secondFound = true;
        // Keeps going until both strings run out of parts, and a side with no part left counts as
        // 0, so parts 1,2 and 1,2,0 compare equal. For example, parts 1,10 against 1,9 are equal
        // at the first step, and 10 > 9 then returns 1. Each part must fit in an int.
        while ((firstFound) || (secondFound)) {
            int firstPart = 0;
            firstFound = firstMatcher.find();
            if (firstFound)
                firstPart = Integer.parseInt(firstMatcher.group());
            int secondPart = 0;
            secondFound = secondMatcher.find();
            if (secondFound)
                secondPart = Integer.parseInt(secondMatcher.group());
            if (firstPart < secondPart)
                return -1;
            if (firstPart > secondPart)
                return 1;
        }
        return 0;
    }

    /**
     * Starts at false and stops at the first item that matches, either by equals or by
     * compareValues with coercion, so the string "5" matches the number 5. A null item or an
     * undecidable comparison sets the result to null unless a later item matches. For example, the
     * list ["a", null] gives null for "b" and true for "a". NOT_IN_LIST negates a definite result.
     */
    private Boolean evaluateList(Object actual, boolean asVersion) {
        if (this.operandType != ValueType.LIST)
            throw new IllegalStateException();
        if (this.value == null)
            return null;
        List<?> values = (List<?>) this.value;
        if (actual == null) {
            ApptimizeLog.logInfo(TAG, STRINGS[74]);
            return null;
        }
        ApptimizeLog.logVerbose(TAG, STRINGS[69] + operatorName(this.operator) + STRINGS[75] + actual + STRINGS[76] + values);
        Boolean result = Boolean.FALSE;
        for (Object item : values) {
            if (item == null) {
                result = null;
                ApptimizeLog.logVerbose(TAG, STRINGS[73] + actual + STRINGS[72]);
                continue;
            }
            if (actual.equals(item)) {
                result = Boolean.TRUE;
                ApptimizeLog.logVerbose(TAG, STRINGS[71] + actual + STRINGS[70] + item);
                break;
            }
            Boolean compared = compareValues(actual, Operator.EQUALS, item, asVersion);
            if (compared == null) {
                result = null;
            } else if (compared.booleanValue()) {
                result = Boolean.TRUE;
                break;
            }
        }
        if (result == null)
            return null;
        if (this.operator == Operator.NOT_IN_LIST)
            return Boolean.valueOf(!result.booleanValue());
        if (this.operator == Operator.IN_LIST)
            return result;
        return null;
    }

    /**
     * The resolved value must be a Set. The result is true when the two sets share at least one
     * element by equals, so the string "3" in the operand does not meet the Integer 3 in the
     * actual value.
     */
    private Boolean evaluateSet(Object actual) {
        if (this.operandType != ValueType.SET)
            throw new IllegalStateException();
        if (this.value == null)
            return null;
        Set<?> values = (Set<?>) this.value;
        if (actual == null) {
            ApptimizeLog.logInfo(TAG, STRINGS[19]);
            return null;
        }
        ApptimizeLog.logVerbose(TAG, STRINGS[21] + operatorName(this.operator) + STRINGS[22] + actual + STRINGS[20] + values);
        Set<?> actualSet = (Set<?>) actual;
        Set<Object> common = new HashSet<>(values);
        common.retainAll(actualSet);
        return new Boolean(!common.isEmpty());
    }

    /**
     * AND returns false at the first false child, and OR returns true at the first true child. A
     * null or unparsable child makes the result null unless a later child settles it. For example,
     * AND over [true, null, false] gives false, while AND over [true, null] gives null. An empty
     * child list gives null.
     */
    private Boolean evaluateCombined(EvalContext context) {
        if (this.operandType != ValueType.COMPOUND)
            throw new IllegalStateException();
        if (this.value == null)
            return null;
        List<Condition2> children = (List<Condition2>) this.value;
        if (children.size() < 1) {
            ApptimizeLog.logDebug(TAG, STRINGS[30]);
            return null;
        }
        if (this.operator == Operator.AND) {
            Boolean result = Boolean.TRUE;
            for (Condition2 child : children) {
                if (child == null) {
                    result = null;
                    continue;
                }
                Boolean childResult = child.evaluate(context);
                if (childResult == null)
                    result = null;
                else if (!childResult.booleanValue())
                    return Boolean.FALSE;
            }
            return result;
        }
        if (this.operator == Operator.OR) {
            Boolean result = Boolean.FALSE;
            for (Condition2 child : children) {
                if (child == null) {
                    result = null;
                    continue;
                }
                Boolean childResult = child.evaluate(context);
                if (childResult == null)
                    result = null;
                else if (childResult.booleanValue())
                    return Boolean.TRUE;
            }
            return result;
        }
        // NOT needs exactly one child and passes a null child result through as null.
        if (this.operator == Operator.NOT) {
            if (children.size() != 1) {
                ApptimizeLog.logError(TAG, STRINGS[31]);
                return null;
            }
            Condition2 child = children.get(0);
            if (child == null)
                return null;
            Boolean childResult = child.evaluate(context);
            if (childResult == null)
                return null;
            return Boolean.valueOf(!childResult.booleanValue());
        }
        // A child that failed to parse or evaluates to null counts as undefined. Any definite
        // result, true or false, counts as defined.
        if ((this.operator == Operator.IS_UNDEFINED) || (this.operator == Operator.IS_DEFINED)) {
            if (children.size() != 1) {
                ApptimizeLog.logError(TAG, STRINGS[33] + operatorName(this.operator) + STRINGS[32]);
                return null;
            }
            Condition2 child = children.get(0);
            if (child == null)
                return Boolean.valueOf(this.operator == Operator.IS_UNDEFINED);
            Boolean childResult = child.evaluate(context);
            if (childResult == null)
                return Boolean.valueOf(this.operator == Operator.IS_UNDEFINED);
            return Boolean.valueOf(this.operator != Operator.IS_UNDEFINED);
        }
        return null;
    }

    /**
     * The string operand is a key into the attribute store, or for VALID_OPERATOR and
     * INVALID_OPERATOR it is an operator name to test. Without a string operand, operators that
     * ask about absence give true and those that ask about presence give false.
     */
    private Boolean evaluateProperty(AttributeStore attributes) {
        if ((this.value != null) && ((this.value instanceof String))) {
            if (this.operator == Operator.LOOKUP_IS_NULL)
                return Boolean.valueOf(lookupProperty((String) this.value, attributes) == null);
            if (this.operator == Operator.LOOKUP_IS_NOT_NULL)
                return Boolean.valueOf(lookupProperty((String) this.value, attributes) != null);
            if (this.operator == Operator.HAS_KEY)
                return hasProperty((String) this.value, attributes);
            if (this.operator == Operator.MISSING_KEY)
                return Boolean.valueOf(!hasProperty((String) this.value, attributes));
            if (this.operator == Operator.VALID_OPERATOR)
                return Boolean.valueOf(parseOperator((String) this.value) != Operator.UNRECOGNIZED);
            if (this.operator == Operator.INVALID_OPERATOR)
                return Boolean.valueOf(parseOperator((String) this.value) == Operator.UNRECOGNIZED);
            ApptimizeLog.logWarning(TAG, STRINGS[23] + operatorName(this.operator));
            return null;
        }
        if ((this.operator == Operator.LOOKUP_IS_NULL) || (this.operator == Operator.MISSING_KEY) || (this.operator == Operator.INVALID_OPERATOR))
            return Boolean.TRUE;
        if ((this.operator == Operator.LOOKUP_IS_NOT_NULL) || (this.operator == Operator.HAS_KEY) || (this.operator == Operator.VALID_OPERATOR))
            return Boolean.FALSE;
        ApptimizeLog.logWarning(TAG, STRINGS[24] + operatorName(this.operator));
        return null;
    }

    /**
     * Only the three operand types that read the property may call this. Whenever the property
     * yields null, clear() is called on it before null is returned.
     */
    private Object resolveValue(EvalContext context) {
        if ((this.operandType != ValueType.VALUE) && (this.operandType != ValueType.LIST) && (this.operandType != ValueType.SET))
            throw new IllegalStateException(STRINGS[34]);
        Object resolved = this.property.getValue(context);
        if (resolved == null)
            this.property.clear();
        return resolved;
    }

    /**
     * Checks hasKey first, so a missing key returns null without reading it. A RuntimeException
     * from getValue is logged and also turned into null.
     */
    private static Object lookupProperty(String key, AttributeStore attributes) {
        if (!hasProperty(key, attributes))
            return null;
        try {
            Object found = attributes.getValue(key);
            if (found == null)
                ApptimizeLog.logDebug(TAG, STRINGS[2] + key);
            return found;
        } catch (RuntimeException e) {
            ApptimizeLog.logVerbose(TAG, STRINGS[3] + key, e);
            ApptimizeLog.logDebug(TAG, STRINGS[4] + key);
        }
        return null;
    }

    /**
     * Logs each missing key at debug level, so a lookup miss shows up in logs without counting as
     * an error.
     */
    private static boolean hasProperty(String key, AttributeStore attributes) {
        boolean present = attributes.hasKey(key);
        if (!present)
            ApptimizeLog.logDebug(TAG, STRINGS[43] + key + STRINGS[44]);
        return present;
    }

    /**
     * Unknown names are logged and come back as UNRECOGNIZED, which getValueType maps to INVALID.
     */
    static Operator parseOperator(String name) {
        Operator operator = Operator.fromString(name);
        if (operator == Operator.UNRECOGNIZED)
            ApptimizeLog.logInfo(TAG, STRINGS[78] + name + STRINGS[77]);
        return operator;
    }

    /**
     * Gives the name used in JSON output and log messages. UNRECOGNIZED is still converted, after
     * a warning.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.UNRECOGNIZED)
            ApptimizeLog.logWarning(TAG, STRINGS[56] + operator + STRINGS[57]);
        return operator.toString();
    }

    /**
     * Unlisted operators are logged and return INVALID, which makes evaluate return null.
     */
    static ValueType getValueType(Operator operator) {
        if (OPERAND_TYPES.containsKey(operator))
            return OPERAND_TYPES.get(operator);
        ApptimizeLog.logWarning(TAG, STRINGS[66] + operator + STRINGS[67]);
        return ValueType.INVALID;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased at run time, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees every path end.
        throw (T) thrown;
    }

    static {
        // Runs after the first static block, since blocks run in source order. The table maps each
        // supported operator to its operand shape, and parse, toJson and evaluate all switch on
        // the result.
        OPERAND_TYPES.put(Operator.EQUALS, ValueType.VALUE);
        OPERAND_TYPES.put(Operator.NOT_EQUALS, ValueType.VALUE);
        OPERAND_TYPES.put(Operator.MATCHES, ValueType.VALUE);
        OPERAND_TYPES.put(Operator.NOT_MATCHES, ValueType.VALUE);
        OPERAND_TYPES.put(Operator.GREATER_THAN, ValueType.VALUE);
        OPERAND_TYPES.put(Operator.GREATER_OR_EQUAL, ValueType.VALUE);
        OPERAND_TYPES.put(Operator.LESS_THAN, ValueType.VALUE);
        OPERAND_TYPES.put(Operator.LESS_OR_EQUAL, ValueType.VALUE);
        OPERAND_TYPES.put(Operator.IS_TRUE, ValueType.VALUE);
        OPERAND_TYPES.put(Operator.IN_LIST, ValueType.LIST);
        OPERAND_TYPES.put(Operator.NOT_IN_LIST, ValueType.LIST);
        OPERAND_TYPES.put(Operator.INTERSECTS, ValueType.SET);
        OPERAND_TYPES.put(Operator.AND, ValueType.COMPOUND);
        OPERAND_TYPES.put(Operator.OR, ValueType.COMPOUND);
        OPERAND_TYPES.put(Operator.NOT, ValueType.COMPOUND);
        OPERAND_TYPES.put(Operator.IS_UNDEFINED, ValueType.COMPOUND);
        OPERAND_TYPES.put(Operator.IS_DEFINED, ValueType.COMPOUND);
        OPERAND_TYPES.put(Operator.LOOKUP_IS_NULL, ValueType.LOOKUP);
        OPERAND_TYPES.put(Operator.LOOKUP_IS_NOT_NULL, ValueType.LOOKUP);
        OPERAND_TYPES.put(Operator.HAS_KEY, ValueType.LOOKUP);
        OPERAND_TYPES.put(Operator.MISSING_KEY, ValueType.LOOKUP);
        OPERAND_TYPES.put(Operator.VALID_OPERATOR, ValueType.LOOKUP);
        OPERAND_TYPES.put(Operator.INVALID_OPERATOR, ValueType.LOOKUP);
    }
}
