/*
 * Targeting conditions. fromJson reads a value source, an operator and an expected value; the
 * operator's entry in operatorTypes decides the value type, and with it how the value is parsed,
 * compared and written back by toJson. evaluate gives a three-valued Boolean against an
 * EvalContext, where null means the answer can't be known (missing data, mismatched types or an
 * unrecognized operator). Compound conditions hold child conditions and combine their answers, and
 * lookup conditions test a key of the context's attribute store. keysFor and buildUrl expand the
 * URL templates of field sources.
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

public class Condition {
    private static final String logTag;
    static final String TAG = Condition.class.getSimpleName();
    public static boolean verbose;
    // opaque flags read by callers' guards
    public static int flag;
    public static int flowFlag;
    /**
     * Each find() of this pattern yields one version component, which compareVersions parses with
     * Integer.parseInt.
     */
    private static final Pattern versionPattern;
    /**
     * Maps each operator to its value type; an operator with no entry here, such as UNRECOGNIZED,
     * gets INVALID from typeFor.
     */
    private static final Map<Operator, ValueType> operatorTypes;
    /**
     * Where the real value comes from; at most one of the five JSON source keys may set it, and it
     * is null when none is present.
     */
    private DataProperty valueSource;
    private Operator operator;
    private ValueType valueType;
    /**
     * The expected value, shaped by valueType: List<Condition> for COMPOUND (entries may be null),
     * List<Object> for LIST, Set<String> for SET, a string-keyed Map for MAP, a String or Number
     * for VALUE and LOOKUP, and the raw JSON value for INVALID.
     */
    private Object value;
    private TaskRunner taskRunner;

    static {
        versionPattern = Pattern.compile(decode(""));
        logTag = Condition.class.getSimpleName();
        operatorTypes = new HashMap();
        operatorTypes.put(Operator.EQUALS, ValueType.VALUE);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.VALUE);
        operatorTypes.put(Operator.MATCHES, ValueType.VALUE);
        operatorTypes.put(Operator.NOT_MATCHES, ValueType.VALUE);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.VALUE);
        operatorTypes.put(Operator.GREATER_OR_EQUAL, ValueType.VALUE);
        operatorTypes.put(Operator.LESS_THAN, ValueType.VALUE);
        operatorTypes.put(Operator.LESS_OR_EQUAL, ValueType.VALUE);
        operatorTypes.put(Operator.IS_TRUE, ValueType.VALUE);
        operatorTypes.put(Operator.MAP_AT_LEAST, ValueType.MAP);
        operatorTypes.put(Operator.IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);
        operatorTypes.put(Operator.AND, ValueType.COMPOUND);
        operatorTypes.put(Operator.OR, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_UNDEFINED, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_DEFINED, ValueType.COMPOUND);
        operatorTypes.put(Operator.LOOKUP_IS_NULL, ValueType.LOOKUP);
        operatorTypes.put(Operator.LOOKUP_IS_NOT_NULL, ValueType.LOOKUP);
        operatorTypes.put(Operator.HAS_KEY, ValueType.LOOKUP);
        operatorTypes.put(Operator.MISSING_KEY, ValueType.LOOKUP);
        operatorTypes.put(Operator.VALID_OPERATOR, ValueType.LOOKUP);
        operatorTypes.put(Operator.INVALID_OPERATOR, ValueType.LOOKUP);
    }

    private Condition(ValueType valueType,  DataProperty valueSource,  Operator operator,  Object value,  TaskRunner taskRunner) {
        this.valueType = valueType;
        this.valueSource = valueSource;
        this.operator = operator;
        this.value = value;
        this.taskRunner = taskRunner;
    }

    /**
     * Each of the five source keys, when present, makes a source, and a later one replaces an
     * earlier one; the check after parsing then rejects more than one. Any failure, that
     * JSONException included, leaves through sneakyThrow unchecked, so callers can receive it
     * although the method declares nothing.
     */
    public static Condition fromJson( JSONObject json,  TaskRunner taskRunner) {
        try {
            JSONArray jsonArray = null;
            DataProperty valueSource = null;
            String constantName = json.optString(decode(""), null);
            if (constantName != null) {
                valueSource = new ConstantSource(constantName);
            }
            String variableKey = json.optString(decode(""), null);
            if (variableKey != null) {
                valueSource = new VariableSource(variableKey);
            }
            String keyPath = json.optString(decode(""), null);
            if (keyPath != null) {
                valueSource = new ArgumentSource(keyPath);
            }
            String appearanceName = json.optString(decode(""), null);
            if (appearanceName != null) {
                valueSource = new MapDataProperty(appearanceName, taskRunner);
            }
            String userAttr = json.optString(decode(""), null);
            if (userAttr != null) {
                valueSource = new FieldSource(userAttr);
            }
            Object value = null;
            // typeFor turns an operator with no table entry into INVALID, which evaluate always
            // answers with null.
            Operator operator = Condition.parseOperator(json.optString(decode("")));
            ValueType valueType = Condition.typeFor(operator);
            if (valueType == ValueType.COMPOUND) {
                jsonArray = json.optJSONArray(decode(""));
                // A missing array leaves value null, which evaluateChildren answers with null.
                if (jsonArray == null) {
                    value = null;
                } else {
                    List<Condition> childrenList = new ArrayList<Condition>();
                    // A child that fails to parse is kept as null in its position instead of being
                    // dropped. toJson then writes it as JSON null, and evaluation treats it as
                    // unknown.
                    for (int i = 0; i != jsonArray.length(); i++) {
                        try {
                            childrenList.add(Condition.fromJson(jsonArray.getJSONObject(i), taskRunner));
                        } catch (Exception ignored) {
                            childrenList.add(null);
                        }
                    }
                    value = Collections.unmodifiableList(childrenList);
                }
            } else if (valueType == ValueType.LIST) {
                jsonArray = json.optJSONArray(decode(""));
                if (jsonArray == null) {
                    value = null;
                } else {
                    List<Object> valuesList = new ArrayList<Object>();
                    for (int i = 0; i != jsonArray.length(); i++) {
                        // Entries that are neither strings nor numbers, such as booleans, become
                        // null; evaluateList counts a null entry as unknown unless another entry
                        // matches.
                        if (jsonArray.isNull(i)) {
                            valuesList.add(null);
                        } else {
                            Object elem = jsonArray.get(i);
                            if (!(elem instanceof String) && !(elem instanceof Number)) {
                                valuesList.add(null);
                            } else {
                                valuesList.add(jsonArray.get(i));
                            }
                        }
                    }
                    value = Collections.unmodifiableList(valuesList);
                }
            } else if (valueType == ValueType.SET && operator == Operator.INTERSECTS) {
                jsonArray = json.optJSONArray(decode(""));
                if (jsonArray == null) {
                    value = null;
                } else {
                    // Numbers are stored as their text, so the array ["a", 7, true] gives the set
                    // {"a", "7", null}.
                    Set<String> valuesSet = new HashSet<String>();
                    for (int i = 0; i != jsonArray.length(); i++) {
                        if (jsonArray.isNull(i)) {
                            valuesSet.add(null);
                        } else {
                            if (jsonArray.get(i) instanceof String) {
                                valuesSet.add((String) jsonArray.get(i));
                            } else if (jsonArray.get(i) instanceof Integer || jsonArray.get(i) instanceof Number) {
                                valuesSet.add(jsonArray.get(i).toString());
                            } else {
                                valuesSet.add(null);
                            }
                        }
                    }
                    value = Collections.unmodifiableSet(valuesSet);
                }
            } else if (valueType == ValueType.MAP && operator == Operator.MAP_AT_LEAST) {
                JSONObject jsonObject = json.optJSONObject(decode(""));
                if (jsonObject == null) {
                    value = null;
                } else {
                    value = Collections.unmodifiableMap(GeneralUtils.filterByKeyType(JsonMapper.toMap(jsonObject), String.class));
                }
            } else {
                // Only a string or number is kept; a boolean or nested object becomes null, and
                // for IS_TRUE a null expected value means the real Boolean itself is the answer.
                if (valueType == ValueType.VALUE || valueType == ValueType.LOOKUP) {
                    if (json.isNull(decode(""))) {
                        value = null;
                    } else {
                        value = json.get(decode(""));
                        if (!(value instanceof String) && !(value instanceof Number)) {
                            value = null;
                        }
                    }
                } else {
                    // Only INVALID reaches here, because SET and MAP are mapped only to INTERSECTS
                    // and MAP_AT_LEAST. The raw value is kept so that toJson writes it back as it
                    // was read.
                    ApptimizeLog.logDebug(logTag,  (decode("")));
                    value = json.opt(decode(""));
                }
            }
            // Checked only after the value is parsed. Example: an object with both a constant name
            // and a variable key counts 2 here and is rejected.
            if (GeneralUtils.countNonNull(constantName, variableKey, keyPath, appearanceName, userAttr) > 1) {
                throw new JSONException(decode(""));
            }
            return new Condition(valueType, valueSource, operator, value, taskRunner);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // the name RuleSet uses for fromJson
    static Condition parse( JSONObject json,  TaskRunner taskRunner) {
        return fromJson(json, taskRunner);
    }

    /**
     * Writes the source's own keys, then the operator name, then the value in its type's shape. A
     * null value writes nothing more, and null children become JSON null, which fromJson reads
     * back as null children.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        if (valueSource != null) {
            valueSource.writeTo(jo);
        }
        jo.put(decode(""), Condition.operatorName(operator));
        if (this.value == null) {
            return jo;
        }
        if (valueType == ValueType.COMPOUND) {
            List<Condition> children = (List<Condition>) this.value;
            JSONArray childArray = new JSONArray();
            for (Condition child : children) {
                if (child == null) {
                    childArray.put(JSONObject.NULL);
                } else {
                    childArray.put(child.toJson());
                }
            }
            jo.put(decode(""), childArray);
        } else if (valueType == ValueType.LIST) {
            List<Object> items = (List<Object>) this.value;
            JSONArray itemsArray = new JSONArray();
            for (Object o : items) {
                itemsArray.put(o);
            }
            jo.put(decode(""), itemsArray);
        } else if (valueType == ValueType.SET) {
            Set<String> items = (Set<String>) this.value;
            JSONArray itemsArray = new JSONArray();
            for (String o : items) {
                itemsArray.put(o);
            }
            jo.put(decode(""), itemsArray);
        } else if (valueType == ValueType.MAP && operator == Operator.MAP_AT_LEAST) {
            Map<String, String> attrVals = (Map<String, String>) this.value;
            jo.put(decode(""), new JSONObject(attrVals));
        } else {
            jo.put(decode(""), this.value);
        }
        return jo;
    }

    static public JSONArray toJsonArray( List<Condition> conditions) throws JSONException {
        JSONArray output = new JSONArray();
        for (Condition condition : conditions) {
            output.put(condition.toJson());
        }
        return output;
    }

    /**
     * Only VALUE and LIST conditions are described, as their JSON plus the real value resolved
     * now; other types return null and collectJson leaves them out. Resolving a null real value
     * also clears the source.
     */
    public JSONObject describe(EvalContext context) throws JSONException {
        if ((valueType == ValueType.VALUE || valueType == ValueType.LIST)  ) {
            JSONObject json = toJson();
            json.put(decode(""), resolveValue(context));
            return json;
        }
        return null;
    }

     /**
      * Keeps only conditions that evaluate to TRUE, leaving out false and unknown results.
      * Condition defines no equals of its own, so the set holds distinct instances.
      */
     static public Set<Condition> filterMatching( List<Condition> conditions, EvalContext context)  {
        Set<Condition> matches = new HashSet<Condition>();
        for (Condition condition : conditions) {
            Boolean matched = condition.evaluate(context);
            if (matched != null && matched  ) {
                matches.add(condition);
            }
        }
        return matches;
    }

     /**
      * Everything filterMatching doesn't keep, so unknown results land here along with false ones;
      * each condition is evaluated once, inside filterMatching.
      */
     static public Set<Condition> filterNotMatching( List<Condition> conditions, EvalContext context)  {
        Set<Condition> mutableConditions = new HashSet<Condition>(conditions);
        mutableConditions.removeAll(Condition.filterMatching(conditions, context));
        return mutableConditions;
    }

     static public JSONArray collectJson( Collection<Condition> conditions, EvalContext context) throws JSONException {
        JSONArray conditionsJson = new JSONArray();
        for (Condition cond : conditions) {
            JSONObject json = cond.describe(context);
            if (json != null) {
                conditionsJson.put(json);
            }
        }
        return conditionsJson;
    }

    /**
     * Value types read the real value from the source and compare it with the expected one, and
     * COMPOUND combines its children. LOOKUP ignores the source and tests the context's attribute
     * store. INVALID and any other type give null.
     */
    public Boolean evaluate( EvalContext context)  {
        if (valueType == ValueType.INVALID) {
            ApptimizeLog.logDebug(logTag,  (decode("")));
            return null;
        } else if ((valueType == ValueType.VALUE || valueType == ValueType.LIST || valueType == ValueType.MAP || valueType == ValueType.SET)  ) {
            // Value types can't be judged without a source, so a missing one gives unknown rather
            // than false.
            if (valueSource == null) {
                ApptimizeLog.logWarning(logTag,  (decode("")));
                return null;
            }
            // The source decides whether strings are compared as version numbers or as plain text.
            boolean compareAsVersions = valueSource.matches(context);
            Object value = resolveValue(context);
            // No real value means unknown, not false.
            if (value == null) {
                return null;
            }
            if (valueType == ValueType.VALUE) {
                return evaluateValue(value, compareAsVersions);
            } else if (valueType == ValueType.LIST) {
                return evaluateList(value, compareAsVersions);
            } else if (valueType == ValueType.SET) {
                return evaluateSet(value);
            } else {
                return evaluateMap(value);
            }
        } else if (valueType == ValueType.COMPOUND) {
            return evaluateChildren(context);
        } else if (valueType == ValueType.LOOKUP) {
            return evaluateAgainst(context.getSource());
        } else {
            ApptimizeLog.logError(logTag,  (decode("") + valueType));
            return null;
        }
    }

    private Boolean evaluateValue( Object realValue,  boolean compareAsVersions) {
        Boolean result = null;
        if (valueType != ValueType.VALUE) {
            throw new IllegalStateException();
        }
        if (realValue == null) {
            ApptimizeLog.logDebug(logTag,  (decode("")));
            result = null;
        } else {
            result = Condition.compareValues(realValue, operator, value, compareAsVersions);
        }
        return result;
    }

    /**
     * Mixed number and string operands are coerced toward numbers first. Example: real 42 against
     * expected "42.0" turns the expected value into 42.0 and compares as doubles, so EQUALS is
     * true. Real "abc" against 5 can't be parsed, stays a string and gives null. A Boolean
     * compares either under IS_TRUE with no expected value, or against two fixed strings. Any
     * other real type gives null.
     */
    private static Boolean compareValues( Object realValue,  Operator operator,  Object value,  boolean compareAsVersions) {
        if (realValue == null) {
            return null;
        }
        if (realValue instanceof Number && value instanceof String) {
            try {
                value = Double.valueOf((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        if (realValue instanceof String && value instanceof Number) {
            try {
                realValue = Double.valueOf((String) realValue);
            } catch (NumberFormatException ignored) {
            }
        }
        if (realValue instanceof String) {
            if (value == null) {
                ApptimizeLog.logError(logTag,  (decode("")));
                return null;
            } else if (!(value instanceof String)) {
                ApptimizeLog.logError(logTag,  (decode("") + value + decode("") + value.getClass() + decode("")));
                return null;
            }
            return Condition.compareStrings((String) realValue, operator, (String) value, compareAsVersions);
        } else if (realValue instanceof Number) {
            if (value == null) {
                ApptimizeLog.logError(logTag,  (decode("")));
                return null;
            } else if (!(value instanceof Number)) {
                ApptimizeLog.logError(logTag,  (decode("") + value + decode("") + value.getClass() + decode("")));
                return null;
            }
            return Condition.compareDoubles(((Number) realValue).doubleValue(), operator, ((Number) value).doubleValue());
        } else if (realValue instanceof Boolean && value == null  && operator == Operator.IS_TRUE) {
            return (Boolean) realValue;
        } else if (realValue instanceof Boolean) {
            if (!(value instanceof String)) {
                return null;
            }
            boolean boolValue = false;
            if (value.equals(decode(""))) {
                boolValue = true;
            } else if (value.equals(decode(""))) {
                boolValue = false;
            } else {
                ApptimizeLog.logError(logTag,  (decode("") + value));
                return null;
            }
            return Condition.compareBooleans((Boolean) realValue, operator, boolValue);
        } else {
            return null;
        }
    }

    private static Boolean compareBooleans(boolean real, Operator operator, boolean value) {
        ApptimizeLog.logVerbose(logTag,  (decode("") + operatorName(operator) + decode("") + real + decode("") + value));
        if (operator == Operator.EQUALS) {
            return real == value;
        } else {
            ApptimizeLog.logError(logTag,  (decode("") + operator));
            return null;
        }
    }

    /**
     * Differences within 1e-8 count as equal. Example: 0.1 + 0.2 against 0.3 differs by about
     * 5.6e-17, so EQUALS is true and GREATER_THAN false. A difference of exactly 1e-8 makes both
     * EQUALS and NOT_EQUALS false, and NaN makes every comparison false. Operators other than
     * these six give null.
     */
    private static Boolean compareDoubles(double real, Operator operator, double value) {
        ApptimizeLog.logVerbose(logTag,  (decode("") + operatorName(operator) + decode("") + real + decode("") + value));
        double tolerance = 0.00000001;
        double difference = real - value;
        if (operator == Operator.EQUALS) {
            return Math.abs(difference) < tolerance;
        } else if (operator == Operator.NOT_EQUALS) {
            return Math.abs(difference) > tolerance;
        } else if (operator == Operator.GREATER_THAN) {
            return difference > tolerance;
        } else if (operator == Operator.GREATER_OR_EQUAL) {
            return difference > -tolerance;
        } else if (operator == Operator.LESS_THAN) {
            return difference < -tolerance;
        } else if (operator == Operator.LESS_OR_EQUAL) {
            return difference < tolerance;
        } else {
            return null;
        }
    }

    /**
     * The regex operators work whatever compareAsVersions says. Plain text supports only
     * case-insensitive EQUALS and NOT_EQUALS and answers null for ordering. Version strings
     * support all six comparisons through compareVersions.
     */
    private static Boolean compareStrings( String real,  Operator operator,  String value,  boolean compareAsVersions) {
        ApptimizeLog.logVerbose(logTag,  (decode("") + operatorName(operator) + decode("") + real + decode("") + value));
        if (operator == Operator.MATCHES) {
            return matchesRegex(real, value);
        } else if (operator == Operator.NOT_MATCHES) {
            Boolean matches = matchesRegex(real, value);
            if (matches == null) {
                return null;
            } else {
                return !matches;
            }
        } else if (!compareAsVersions) {
            if (operator == Operator.EQUALS) {
                return real.toLowerCase().equals(value.toLowerCase());
            } else if (operator == Operator.NOT_EQUALS) {
                return !real.toLowerCase().equals(value.toLowerCase());
            } else {
                return null;
            }
        } else {
            try {
                if (operator == Operator.EQUALS) {
                    return 0 == Condition.compareVersions(real, value);
                } else if (operator == Operator.NOT_EQUALS) {
                    return 0 != Condition.compareVersions(real, value);
                } else if (operator == Operator.GREATER_THAN) {
                    return Condition.compareVersions(real, value) > 0;
                } else if (operator == Operator.GREATER_OR_EQUAL) {
                    return Condition.compareVersions(real, value) >= 0;
                } else if (operator == Operator.LESS_THAN) {
                    return Condition.compareVersions(real, value) < 0;
                } else if (operator == Operator.LESS_OR_EQUAL) {
                    return Condition.compareVersions(real, value) <= 0;
                } else {
                    return null;
                }
            } catch (NumberFormatException e) {
                // A version component too long for an int makes Integer.parseInt throw, and the
                // comparison is then unknown.
                ApptimizeLog.logError(logTag,  (decode("")), e);
                return null;
            }
        }
    }

    /**
     * The pattern must match the whole string, ignoring case, and is compiled again on each call.
     * Example: "abc" against "xABCx" is false and against "ABC" true. A pattern that won't compile
     * gives null.
     */
    private static Boolean matchesRegex( String real,  String regex) {
        try {
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(real);
            return matcher.matches();
        } catch (PatternSyntaxException e) {
            ApptimizeLog.logError(logTag,  (decode("") + regex));
            return null;
        }
    }

    /**
     * Recurses through compound conditions and adds each non-empty field URL resolved from a leaf.
     */
    private void collectKeys( Set<String> fieldNames,  EvalContext context) {
        if (value != null && valueType == ValueType.COMPOUND) {
            for (Condition subCondition : (List<Condition>) value) {
                // children that failed to parse are stored as null
                if (subCondition != null) {
                    subCondition.collectKeys(fieldNames, context);
                }
            }
        } else {
            String fieldName = resolveField(context);
            if (fieldName != null && "".compareTo(fieldName) != 0) {
                fieldNames.add(fieldName);
            }
        }
    }

    /**
     * Sources other than field sources give null. The field id picks a URL template from the
     * user's templates, and a missing template throws ConfigException unchecked, so keysFor can
     * throw too. The template is filled from all of the context's attributes plus its version.
     */
    private String resolveField( EvalContext context)  {
        try {
            if (!(valueSource instanceof FieldSource)) {
                return null;
            }
            String fieldId = ((FieldSource)valueSource).id;
            String templateUrl = null;
            if (fieldId != null) {
                templateUrl = (String)context.getUser().getUrlTemplates().get(fieldId);
            }
            if (templateUrl == null) {
                throw new ConfigException(decode(""));
            }
            return Condition.buildUrl(templateUrl, context.getAllAttributes(), context.getVersion());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns null when any placeholder's attribute is missing; otherwise it returns the filled
     * URL with the version appended as a query parameter. A malformed URL throws
     * MalformedURLException unchecked.
     */
    public static String buildUrl( String templateUrl,  Map<String,Object> fieldValues,  int version)  {
        try {
            String resolved = substitutePlaceholders(templateUrl, fieldValues);
            if (resolved == null) {
                return null;
            }
            return Condition.appendQuery(new URL(resolved), decode(""), Integer.toString(version)).toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Group 1 of each placeholder match names an attribute, whose value is URL-encoded into the
     * text; a single missing attribute makes the whole result null.
     */
    static String substitutePlaceholders( String templateUrl,  Map<String,Object> values)  {
        try {
            String resolved = templateUrl;
            final Pattern placeholderPattern = Pattern.compile(decode(""));
            Matcher matcher = placeholderPattern.matcher(resolved);
            while (matcher.find()) {
                String attrName = matcher.group(1);
                Object attrValue = values.get(attrName);
                if (attrValue == null) {
                    return null;
                } else {
                    String replacement = URLEncoder.encode(attrValue.toString(), decode(""));
                    resolved = matcher.replaceFirst(replacement);
                    // continue searching after the inserted replacement
                    int newMatchStart = matcher.start(0) + replacement.length();
                    matcher = placeholderPattern.matcher(resolved);
                    matcher.region(newMatchStart, resolved.length());
                }
            }
            return resolved;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // adds query string to URL
     static URL appendQuery( URL base,  String key,  String value) {
        // The key and value are URL-encoded and added after the base URL's text, with a separator
        // chosen by whether the base already has a non-empty query.
        try {
            String query = base.getQuery();
            String appendixStart = (query != null && query.length() != 0) ? "" : "";
            String encKey = URLEncoder.encode(key.toString(), decode(""));
            String encValue = URLEncoder.encode(value.toString(), decode(""));
            return new URL(base.toString() + appendixStart + encKey + "" + encValue);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /*
     * Returns the resolved field values this condition depends on. For compound
     * conditions, the union over all child conditions is returned. Conditions
     * without a field source are ignored.
     */
     public Set<String> keysFor( EvalContext context) {
        Set<String> fieldNames = new HashSet<String>();
        // collect them together
        collectKeys(fieldNames, context);
        // return the set (cannot be null)
        return fieldNames;
    }

     /**
      * Compares component by component from the left until both strings run out, and a missing
      * component counts as 0. Example: components 1, 2 against 1, 3 give -1 at the second
      * component. Components 1, 2 against 1, 2, 1 give -1 at the third, where the real side counts
      * as 0.
      */
     static int compareVersions( String realVersion,  String testVersion) {
         Matcher realNumberMatcher = versionPattern.matcher(realVersion);
         Matcher testNumberMatcher = versionPattern.matcher(testVersion);
         boolean realHasNumber = true;
         boolean testHasNumber = true;
         while (realHasNumber || testHasNumber) {
             int realNumber = 0;
             realHasNumber = realNumberMatcher.find();
             if (realHasNumber) {
                 realNumber = Integer.parseInt(realNumberMatcher.group());
             }
             int testNumber = 0;
             testHasNumber = testNumberMatcher.find();
             if (testHasNumber) {
                 testNumber = Integer.parseInt(testNumberMatcher.group());
             }
             if (realNumber < testNumber) {
                 return -1;
             }
             if (realNumber > testNumber) {
                 return 1;
             }
         }
         return 0;
    }

    /**
     * Each entry is tried first by plain equals, then by compareValues with EQUALS, and the first
     * match ends the scan with TRUE. Null entries or undecidable comparisons make the result
     * unknown unless a later entry matches. Example: real 5 against ["5", null] matches "5" as the
     * number 5.0, while real 5 against [null, 7] is unknown. NOT_IN_LIST negates only a known
     * result.
     */
    private Boolean evaluateList( Object realValue,  boolean compareAsVersions) {
        if (valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }
        List<?> conditionValue = (List<?>) value;
        if (realValue == null) {
            ApptimizeLog.logDebug(logTag,  (decode("")));
            return null;
        }
        // list condition
        ApptimizeLog.logVerbose(logTag,  (decode("")
                + operatorName(operator)
                + decode("")
                + realValue
                + decode("")
                + conditionValue));
        Boolean found = Boolean.FALSE;
        for (Object listValue : conditionValue) {
            if (listValue == null) {
                found = null;
                ApptimizeLog.logVerbose(logTag,  (decode("") + realValue + decode("")));
            } else if (realValue.equals(listValue)) {
                found = Boolean.TRUE;
                ApptimizeLog.logVerbose(logTag,  (decode("") + realValue +
                    decode("") + listValue));
                break;
            } else {
                Boolean matches = Condition.compareValues(realValue, Operator.EQUALS, listValue, compareAsVersions);
                if (matches == null) {
                    found = null;
                } else if (matches) {
                    found = Boolean.TRUE;
                    break;
                }
            }
        }
        if (found == null) {
            return null;
        } else if (operator == Operator.NOT_IN_LIST) {
            return Boolean.valueOf(!found);
        } else if (operator == Operator.IN_LIST) {
            return found;
        } else {
            return null;
        }
    }

    /**
     * True when the expected and real sets share any element, and the real value must be a set of
     * strings. Example: {"a", "b"} against {"b", "c"} shares "b", so the result is true. A null
     * element counts as shared when both sets hold one.
     */
    private Boolean evaluateSet( Object realValue) {
        if (valueType != ValueType.SET) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }
        Set<?> conditionValue = (Set<?>) value;
        if (realValue == null) {
            ApptimizeLog.logDebug(logTag,  (decode("")));
            return null;
        } else {
            ApptimizeLog.logVerbose(logTag,  (decode("") + operatorName(operator)  + decode("")
                    + realValue + decode("") + conditionValue));
        }
        Set<String> realSet = (Set<String>) realValue;
        Set<String> intersection = new HashSet<String>((Set<String>) conditionValue);
        intersection.retainAll(realSet);
        return new Boolean(!intersection.isEmpty());
    }

    /**
     * The real value must be a list of string maps. The first map whose countMatches against the
     * expected map is not negative makes the result true, and an empty list gives false.
     */
    private Boolean evaluateMap( Object realValue) {
        if (valueType != ValueType.MAP) {
            throw new IllegalStateException();
        }
        if (operator != Operator.MAP_AT_LEAST) {
            ApptimizeLog.logWarning(logTag,  (decode("") + operator));
            return null;
        }
        if (value == null) {
            return null;
        }
        Map<String, String> conditionValue = (Map<String, String>) value;
        List<Map<String, String>> realMaps = (List<Map<String, String>>) realValue;
        if (realValue == null) {
            ApptimizeLog.logDebug(logTag,  (decode("")));
            return null;
        } else {
            ApptimizeLog.logVerbose(logTag,  (decode("") + operatorName(operator)  + decode("")
                    + realValue + decode("") + conditionValue));
        }
        AttributeMap conditionComparator = new AttributeMap((Map) conditionValue);
        for (Map<String, String> map : realMaps) {
            AttributeMap realComparator = new AttributeMap((Map) map);
            NullLookup opts = new NullLookup();
            if (conditionComparator.countMatches(realComparator, opts) >= 0) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * An empty child list is unknown. AND and OR stop at the first deciding child (false for AND,
     * true for OR); otherwise any unknown or null child makes the result unknown. Example: AND
     * over true, null, false is false, AND over true, null is unknown, and OR over false, null,
     * true is true.
     */
    private Boolean evaluateChildren( EvalContext context) {
        if (valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }
        List<Condition> conditions = (List<Condition>) value;
        if (conditions.size() < 1) {
            ApptimizeLog.logInfo(logTag,  (decode("")));
            return null;
        }
        if (operator == Operator.AND) {
            Boolean result = Boolean.TRUE;
            for (Condition condition : conditions) {
                if (condition == null) {
                    result = null;
                } else {
                    Boolean conditionResult = condition.evaluate(context);
                    if (conditionResult == null) {
                        result = null;
                    } else if (!conditionResult) {
                        result = Boolean.FALSE;
                        break;
                    }
                }
            }
            return result;
        } else if (operator == Operator.OR) {
            Boolean result = Boolean.FALSE;
            for (Condition condition : conditions) {
                if (condition == null) {
                    result = null;
                } else {
                    Boolean conditionResult = condition.evaluate(context);
                    if (conditionResult == null) {
                        result = null;
                    } else if (conditionResult) {
                        result = Boolean.TRUE;
                        break;
                    }
                }
            }
            return result;
        } else if (operator == Operator.NOT) {
            // NOT needs exactly one child and flips its answer only when that answer is known.
            if (conditions.size() != 1) {
                ApptimizeLog.logError(logTag,  (decode("")));
                return null;
            }
            // singular
            Condition condition = conditions.get(0);
            // nil condition can't evaluate
            if (condition == null) {
                return null;
            }
            Boolean conditionResult = condition.evaluate(context);
            if (conditionResult == null) {
                return null;
            } else {
                return !conditionResult;
            }
        } else if (operator == Operator.IS_UNDEFINED || operator == Operator.IS_DEFINED) {
            // These also need exactly one child. A null child or an unknown answer means
            // undefined, and any known answer, true or false, means defined. Example: a child that
            // evaluates to false makes IS_DEFINED true.
            if (conditions.size() != 1) {
                ApptimizeLog.logError(logTag,  (decode("")
                        + operatorName(operator)
                        + decode("")));
                return null;
            }
            Condition condition = conditions.get(0);
            // nil condition can't evaluate
            if (condition == null) {
                return operator == Operator.IS_UNDEFINED; // default value.
            }
            Boolean conditionResult = condition.evaluate(context);
            if (conditionResult == null) {
                return operator == Operator.IS_UNDEFINED; // default value.
            } else {
                return operator != Operator.IS_UNDEFINED;
            }
        } else {
            return null;
        }
    }

    /**
     * The expected value is a key of the attribute store, or, for the two operator-validity tests,
     * an operator name to parse. A missing or non-string value, such as a number, answers the
     * negative tests true and the positive ones false.
     */
    private Boolean evaluateAgainst( AttributeStore lookup) {
        if (value != null && value instanceof String) {
            if (operator == Operator.LOOKUP_IS_NULL) {
                Object actual = lookupValue((String)value, lookup);
                return actual == null;
            } else if (operator == Operator.LOOKUP_IS_NOT_NULL) {
                Object actual = lookupValue((String)value, lookup);
                return actual != null;
            } else if (operator == Operator.HAS_KEY) {
                return hasValue((String)value, lookup);
            } else if (operator == Operator.MISSING_KEY) {
                return !hasValue((String)value, lookup);
            } else if (operator == Operator.VALID_OPERATOR) {
                return Condition.parseOperator((String)value) != Operator.UNRECOGNIZED;
            } else if (operator == Operator.INVALID_OPERATOR) {
                return Condition.parseOperator((String)value) == Operator.UNRECOGNIZED;
            } else {
                ApptimizeLog.logError(logTag,  (decode("") + operatorName(operator)));
                return null;
            }
        } else {
            // NULL LOOK-UP
            if (operator == Operator.LOOKUP_IS_NULL || operator == Operator.MISSING_KEY || operator == Operator.INVALID_OPERATOR) {
                return true;
            } else if (operator == Operator.LOOKUP_IS_NOT_NULL || operator == Operator.HAS_KEY || operator == Operator.VALID_OPERATOR) {
                return false;
            } else {
                ApptimizeLog.logError(logTag,  (decode("") + operatorName(operator)));
                return null;
            }
        }
    }

    /**
     * Only value types read a source, and a null answer clears the source before it is returned.
     * Any other type throws IllegalStateException, which describe avoids by checking the type
     * first.
     */
    private Object resolveValue( EvalContext context) {
        if (valueType == ValueType.VALUE || valueType == ValueType.LIST || valueType == ValueType.MAP || valueType == ValueType.SET) {
            Object realValue = valueSource.getValue(context);
            if (realValue == null) {
                valueSource.clear();
            }
            return realValue;
        } else {
            throw new IllegalStateException(decode(""));
        }
    }

    /**
     * Checks the key first, which logs a missing key. A RuntimeException from the store is logged
     * and treated as no value.
     */
    private static Object lookupValue( String key,  AttributeStore lookup) {
        if (Condition.hasValue(key, lookup)) {
            try {
                Object result = lookup.getValue(key);
                if (result == null)
                    ApptimizeLog.logInfo(logTag,  (decode("") + key));
                return result; }
            catch (RuntimeException e) {
                ApptimizeLog.logError(logTag,  (decode("") + key), e);
                ApptimizeLog.logInfo(logTag,  (decode("") + key));
                return null; }
        }else
            return null;
    }

    private static boolean hasValue( String key,  AttributeStore lookup) {
        boolean result = lookup.hasKey(key);
        if (!result) {
            ApptimizeLog.logInfo(logTag,  (decode("") + key + decode("")));
        }
        return result;
    }

    /**
     * An unknown string is logged and returned as UNRECOGNIZED rather than thrown, so the
     * condition still parses and later evaluates to null.
     */
    static Operator parseOperator( String rawOperator) {
        Operator parsedOperator = Operator.fromString(rawOperator);
        if (parsedOperator == Operator.UNRECOGNIZED) {
            ApptimizeLog.logWarning(logTag,  (decode("") + rawOperator + decode("")));
        }
        return parsedOperator;
    }

    static String operatorName( Operator operator) {
        if (operator == Operator.UNRECOGNIZED) {
            ApptimizeLog.logError(logTag,  (decode("") + operator + decode("")));
        }
        return operator.toString();
    }

    static ValueType typeFor( Operator operator) {
        if (Condition.operatorTypes.containsKey(operator)) {
            return Condition.operatorTypes.get(operator);
        } else {
            ApptimizeLog.logError(logTag,  (decode("") + operator + decode("")));
            return ValueType.INVALID;
        }
    }

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so this rethrows the original throwable. The RuntimeException
        // return type only lets callers write throw sneakyThrow(...) to end a method.
        throw (T) thrown;
    }

}
