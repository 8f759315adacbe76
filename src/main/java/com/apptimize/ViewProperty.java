/*
 * Reads and writes one named property of a View. The accessor gets and sets a raw value of type T
 * on views of its view class. The converter maps between that value and the source type S, and
 * sourceType turns an S into JSON. read checks the view class, then converts; serialize builds on
 * read. write checks the value and the view, converts, and sets, logging failures instead of
 * throwing. Methods can also be bound to the property through a PropertyBindingRegistry.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal connector for a property of a View. Allows reading from/writing to the property.
 */
public class ViewProperty<S, T, V> {

    private static final String TAG = ViewProperty.class.getSimpleName();

    private String propertyName;
    private PropertyType<S> sourceType;
    private Converter<S, T> converter;
    private PropertyAccessor<T, V> accessor;
    /**
     * Filled by addMethod and exposed read-only by getBoundMethods.
     */
    private List<Method> boundMethods = new ArrayList<Method>();

    /**
     * Private, so instances come only from the static factories.
     */
    private ViewProperty(String propertyName, PropertyType<S> sourceType,
                         Converter<S, T> converter, PropertyAccessor<T, V> accessor) {
        this.propertyName = propertyName;
        this.sourceType = sourceType;
        this.converter = converter;
        this.accessor = accessor;
    }

    /**
     * Returns a new {@link ViewProperty} from a {@link Converter} and a {@link PropertyAccessor}
     */
    public static <S,T,V> ViewProperty<S,T,V> of(String propertyName, PropertyType<S> sourceType,
                                                 final Converter<S,T> converter, PropertyAccessor<T,V> accessor) {
        return new ViewProperty<S, T, V>(propertyName, sourceType, converter, accessor);
    }

    public static <V> ViewProperty<Number,Integer,V> ofInteger(String propertyName,
                                                   final NumberPropertyType sourceType,
                                                   PropertyAccessor<Integer,V> accessor) {
        // The converter is built from the number type of sourceType and yields Integer values for
        // the accessor.
        return of(propertyName, sourceType, new JsonIntConverter(sourceType.getNumberType()), accessor);
    }

    public static <V> ViewProperty<Number,Integer,V> ofClass(String propertyName,
                                                      NumberPropertyType sourceType,
                                                      Class<V> propertyClass) {
        // int.class here matches the Integer target type that ofInteger expects.
        return ofInteger(propertyName, sourceType, AccessorFactory.create(propertyClass, int.class, propertyName));
    }

    /**
     * Returns the property's canonical name
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Returns the property's value converter.
     */
    public Converter<S, T> getConverter() {
        return converter;
    }

    /**
     * Returns the property's value accessor.
     */
    public PropertyAccessor<T, V> getAccessor() {
        return accessor;
    }

    /**
     * Reads a value from the property of {@code view}.
     * <p>
     * Throws a {@link JSONException} if {@code view} is not of the accessor's view class.
     */
    public S read(View view) throws JSONException, ViewPropertyException {
        // The instance check comes before the cast, so a view of the wrong class is reported as a
        // JSONException rather than a ClassCastException.
        if (!accessor.getViewClass().isInstance(view)) {
            throw new JSONException(String.format(STRINGS[1], propertyName, accessor.getViewClass(), view));
        }
        // If the converter yields null, serialize returns null instead of JSON.
        return converter.toSource(accessor.get(accessor.getViewClass().cast(view)));
    }

    /**
     * Writes {@code value} to the property of {@code view}.
     * <p>
     * In case of error, logs it and aborts.
     */
    public void write(View view, Object value) {
        try {
            Class<S> sourceClass = sourceType.getValueClass();
            try {
                // isInstance is false for null, so a null value is always rejected and logged,
                // never written.
                if (!sourceClass.isInstance(value)) {
                    throw new JSONException(String.format(STRINGS[5],
                                                          propertyName, sourceType.getValueClass(), value, value == null ? null : value.getClass()));
                }
            } catch (JSONException e) {
                throw e;
            }
            try {
                if (!accessor.getViewClass().isInstance(view)) {
                    throw new JSONException(String.format(STRINGS[4], propertyName, accessor.getViewClass(), view));
                }
            } catch (JSONException e) {
                throw e;
            }
            // Both checks above passed, so both casts succeed; the value is converted from S to T
            // before being set.
            accessor.set(accessor.getViewClass().cast(view), converter.toTarget(sourceClass.cast(value)));
        } catch (JSONException e) {
            ApptimizeLog.logForcedInfo(TAG, String.format(STRINGS[6], propertyName), e);
        } catch (ViewPropertyException e) {
            ApptimizeLog.logForcedInfo(TAG, String.format(STRINGS[7], propertyName), e);
        }
    }

    /**
     * Reads a value from the property of {@code view} and returns it as a new JSONObject,
     * or {@code null} if the value is {@code null}.
     */
    public JSONObject serialize(View view) throws JSONException, ViewPropertyException {
        S sourceValue = read(view);
        if (sourceValue == null) {
            return null;
        }
        return sourceType.toJson(propertyName, sourceValue);
    }

    public PropertyType<S> getValueType() {
        return sourceType;
    }

    public List<Method> getBoundMethods() {
        // A read-only view, so methods added later through addMethod still show through it.
        return Collections.unmodifiableList(boundMethods);
    }

    @Override
    public String toString() {
        return propertyName + STRINGS[0] + sourceType;
    }

    public void addMethod(Method method) {
        boundMethods.add(method);
    }

    public ViewProperty attach(PropertyBindingRegistry resolver, Method method) {
        // Binding is left to the registry; returning this allows chained attach calls.
        resolver.bind(this, method);
        return this;
    }

    public ViewProperty attachByName(PropertyBindingRegistry resolver,
                                     String methodName,
                                     Class<?>... parameterClasses) {
        // Nothing is attempted unless DeviceCompat reports started, and stopManager runs after
        // each attempt, whether the method was found or not.
        if (DeviceCompat.isStarted()) {
            try {
                // getDeclaredMethod sees only methods declared on the view class itself, not
                // inherited ones; a miss is logged as a warning.
                attach(resolver, accessor.getViewClass().getDeclaredMethod(methodName, parameterClasses));
            } catch (NoSuchMethodException e) {
                ApptimizeLog.logWarning(TAG, STRINGS[2] + methodName + STRINGS[3] + accessor.getViewClass());
            } finally {
                DeviceCompat.stopManager();
            }
        }
        return this;
    }

    /**
     * Message texts: 0 in toString, 1 in read, 2 and 3 in attachByName, 4 and 5 for the write
     * checks, 6 and 7 for write failures.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // XOR every character with a repeating five-value key
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 5;
                        break;
                    case 2:
                        key = 26;
                        break;
                    case 3:
                        key = 113;
                        break;
                    default:
                        key = 47;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }
}
