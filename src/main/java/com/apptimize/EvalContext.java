/*
 * An immutable evaluation context: an attribute source, two attribute maps, feature flags,
 * segments, groups, a user context and a version. The constructor copies each collection into an
 * unmodifiable one, so later changes to the caller's maps or lists do not reach a built context.
 * Each with method builds a new context that differs in one field. Equality compares the two
 * attribute maps through ValueComparator and every other field exactly, and hashCode covers only
 * the exactly compared fields.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class EvalContext
{
    /**
     * Built once when the class loads; only toString uses it.
     */
    private final static String toStringFormat;

    static
    {
        // Decodes the obfuscated format string.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            char key;
            switch(i % 5)
            {
                case 0:
                    key = 'i';
                    break;
                case 1:
                    key = 'b';
                    break;
                case 2:
                    key = 'p';
                    break;
                case 3:
                    key = 'r';
                    break;
                default:
                    key = '5';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        toStringFormat = new String(
                chars
        ).intern();
    }

    private final AttributeStore source;
    private final Map<String, Object> variants;
    private final Map<String, Object> overrides;
    private final Map<String, Boolean> flags;
	private final Map<String, Set<String>> groups;
    private final UserContext user;
    private final List<Map<String, Object>> segments;
    private final int version;

    public EvalContext(AttributeStore source, Map<String, Object> variants,
                          Map<String, Object> overrides, Map<String, Boolean> flags,
                          List<Map<String, Object>> segments, Map<String, Set<String>> groups,
						  UserContext user, int version)
    {
        this.source = source;
        // These maps are copied one level deep: the values inside stay shared with the caller.
        this.variants = Collections.unmodifiableMap(new HashMap<String, Object>(variants));
        this.overrides = Collections.unmodifiableMap(new HashMap<String, Object>(overrides));
        this.flags = Collections.unmodifiableMap(new HashMap<String, Boolean>(flags));

        // Each segment map is copied as well, so changing a passed segment afterwards leaves this
        // context unchanged; an empty list gives empty segments.
        List<Map<String, Object>> segmentsCopy = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> segment : segments) {
            segmentsCopy.add(new HashMap<String, Object>(segment));
        }
        this.segments = Collections.unmodifiableList(segmentsCopy);

		// Only the map is copied; the sets inside stay shared with the caller.
		this.groups = Collections.unmodifiableMap(new HashMap<String, Set<String>>(groups));
        this.version = version;
        this.user = user;
    }

    public EvalContext
	withFlags(Map<String, Boolean> flags)
    {
        // The current fields go back through the constructor, which copies them again, and only
        // flags is replaced.
        return new EvalContext(source, variants, overrides, flags, segments, groups, user, version);
    }

    public EvalContext
	withGroups(Map<String, Set<String>> groups)
    {
        return new EvalContext(source, variants, overrides, flags, segments, groups, user, version);
    }

    public EvalContext withVersion(int version)
    {
        return new EvalContext(source, variants, overrides, flags, segments, groups, user, version);
    }

    // withVersion, withFlags and withGroups under the names MetadataEvaluator uses
    public EvalContext withPriority(int priority)
    {
        // Priority and version are one field, so withPriority(3).getVersion() returns 3.
        return withVersion(priority);
    }

    public EvalContext withState(Map<String, Boolean> state)
    {
        return withFlags(state);
    }

    public EvalContext withStorage(Map<String, Set<String>> storedValues)
    {
        return withGroups(storedValues);
    }

    public AttributeStore getSource()
    {
        return source;
    }

    public Map<String, Object> getUserAttributes()
    {
        // Returns the unmodifiable copy of the map passed as variants.
        return variants;
    }

    public Map<String, Object> getAllAttributes()
    {
        // Returns the unmodifiable copy of the map passed as overrides.
        return overrides;
    }

    public Map<String, Boolean> getFlags()
    {
        return flags;
    }

    // the feature flags, as read by a MapDataProperty
    public Map<String, Boolean> getProperties()
    {
        // The same map getFlags returns.
        return flags;
    }

	public Map<String, Set<String>> getGroups() {
		return groups;
	}

    public UserContext getUser()
    {
        return user;
    }

    public List<Map<String,Object>> getSegments()
    {
        return segments;
    }

    public int getVersion()
    {
        return version;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Also false for null.
        if (!(obj instanceof EvalContext)) {
            return false;
        }
        EvalContext other = (EvalContext)obj;
        return source.equals(other.getSource())
                && ValueComparator.mapsEqual(variants, other.getUserAttributes())
                && ValueComparator.mapsEqual(overrides, other.getAllAttributes())
                && flags.equals(other.getFlags())
                && groups.equals(other.getGroups())
                && segments.equals(other.getSegments())
                && user.equals(other.getUser())
                && version == other.getVersion();
    }

    @Override
    public int hashCode()
    {
        // variants and overrides are left out: equals compares their numbers within a tolerance
        return Objects.hash(source, flags, segments, groups, user, version);
    }

    @Override
    public String toString()
    {
        // Seven arguments: the identity string from Object.toString, source, both attribute maps,
        // flags, segments and version; groups and user are left out.
        return String.format(toStringFormat, super.toString(), source, variants, overrides, flags, segments, version);
    }
}
