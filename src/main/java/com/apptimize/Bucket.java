/*
 * Splits the users of an experiment bucket by hashing. Its rules list the steps that feed a
 * digest: StringValue rules feed their string and ByteValue rules the user id bytes. computeBucket
 * turns the digest's last four bytes into a number in [0, 2^30), or returns null when it can't.
 * fromJson reads the rules, the targeting and override condition sets and the targeted experiments
 * from one JSON object, and toJson writes them back. As a tree node it hands these to visitors
 * such as BucketSplitFilter, which maps the number onto the list that getChildren returns.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bucket
        implements Exportable, Source, TreeNode {
    private static final String TAG;

    /**
     * Hash steps, applied in order; computeBucket returns null when this list is empty.
     */
    private final List<Rule> rules;
    private final FilterSet targeting;
    private final RuleSet overrides;
    /**
     * Targeted experiments in JSON order; an experiment's index in getChildren is what a hash
     * number selects.
     */
    private final List<TargetedExperiment> variants;
    private final List<TreeNode> allVariants;

    private Bucket(List<Rule> rules, FilterSet targeting, RuleSet overrides, List<TargetedExperiment> variants) {
        this.rules = Collections.unmodifiableList(rules);
        this.targeting = targeting;
        this.overrides = overrides;
        this.variants = Collections.unmodifiableList(variants);

        // separate copy exposed through the TreeNode interface
        this.allVariants = Collections.unmodifiableList(new ArrayList<TreeNode>(variants));
    }

    /**
     * A missing rule or variant array leaves that list empty. FilterSet and RuleSet read the
     * targeting and overrides from the same top-level object, not from a nested key.
     */
    public static Bucket fromJson(JSONObject jsonObj, TaskRunner sdkContext) throws JSONException {
        List<Rule> rules = new ArrayList<Rule>();

        JSONArray rulesJson = jsonObj.optJSONArray(strings[19]);
        if (rulesJson != null) {
            for (int i = 0; i < rulesJson.length(); i++) {
                rules.add(Rule.fromJson(rulesJson.getJSONObject(i)));
                // When ControlFlags.shortCircuit is set, each of these loops stops after its first
                // item.
                if (ControlFlags.shortCircuit)
                    break;
            }
        }

        FilterSet targeting = FilterSet.fromJson(jsonObj, sdkContext);

        RuleSet overrides = RuleSet.fromJson(jsonObj, sdkContext);

        List<TargetedExperiment> variants = new ArrayList<TargetedExperiment>();
        JSONArray variantsJson = jsonObj.optJSONArray(strings[20]);
        if (variantsJson != null) {
            for (int i = 0; i < variantsJson.length(); i++) {
                variants.add(TargetedExperiment.fromJson(variantsJson.getJSONObject(i), sdkContext));
                if (ControlFlags.shortCircuit)
                    break;
            }
        }

        return new Bucket(rules, targeting, overrides, variants);
    }

    /**
     * An empty rule or variant list writes no key at all, rather than an empty array.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        if (!this.rules.isEmpty()) {
            JSONArray rulesJson = new JSONArray();
            for (Rule rule : this.rules) {
                rulesJson.put(rule.toJson());
                if (ControlFlags.shortCircuit)
                    break;
            }
            object.put(strings[10], rulesJson);
        }
        // FilterSet and RuleSet add their own keys to this same object instead of nesting them.
        targeting.toJson(object);

        overrides.toJson(object);

        if (!this.variants.isEmpty()) {
            JSONArray variantsJson = new JSONArray();
            for (TargetedExperiment variant : this.variants) {
                variantsJson.put(variant.toJson());
                if (ControlFlags.shortCircuit)
                    break;
            }
            object.put(strings[11], variantsJson);
        }

        return object;
    }

    /**
     * With a seed, the seed's bytes stand in for the user id in every ByteValue step, and a fixed
     * label replaces the id in the log text. Without a seed, the user id is read as hex. Parsing
     * or rule failures are logged and answered with null, as is an empty rule list.
     */
    public Integer computeBucket(String userID, String seed) {
        if (this.rules.isEmpty()) {
            ApptimizeLog.logForcedDebug(TAG, strings[0]);
            return null;
        }

        // accumulate all of the state from the rules to produce a unique hash
        try {
            MessageDigest hash = MessageDigest.getInstance(strings[9]);

            String userState;
            if (seed != null) {
                userState = digestChain(strings[2], seed.getBytes(strings[3]), hash);
                if (ControlFlags.shortCircuit) {
                    userState = digestChain(userID, hexToBytes(userID), hash);
                }
            } else {
                // The id is decoded before any rule runs, so an id that is not even-length hex
                // makes the result null even when no rule uses the id.
                userState = digestChain(userID, hexToBytes(userID), hash);
            }

            byte[] digest = hash.digest();

            // take the last four bytes and create a 32-bit integer
            int offset = digest.length - 4;
            // Example: last four bytes FF 00 00 01 give 0xFF000001; the mask below clears the top
            // two bits, which leaves 0x3F000001 = 1056964609.
            int bucket =
                    ((digest[offset + 3] & 0xff)) |
                            ((digest[offset + 2] & 0xff) << 8) |
                            ((digest[offset + 1] & 0xff) << 16) |
                            ((digest[offset + 0] & 0xff) << 24);

            // Keeping 30 bits makes the result non-negative and below 2^30. BucketSplitFilter can
            // then multiply it by the arm count in a long and shift right by 30 to get an index.
            bucket &= 0x3fffffff;

            ApptimizeLog.logForcedDebug(TAG, strings[6] + userState + strings[7] + String.valueOf(bucket));

            return bucket;
        } catch (NoSuchAlgorithmException e) {
            ApptimizeLog.logError(TAG, strings[8], e);
        } catch (UnsupportedEncodingException e) {
            ApptimizeLog.logError(TAG, strings[5], e);
        } catch (IllegalArgumentException e) {
            ApptimizeLog.logForcedDebug(TAG, strings[1] + e.getMessage());
        } catch (ApptimizeException e) {
            ApptimizeLog.logForcedDebug(TAG, strings[4] + e.getMessage());
        }

        return null;
    }

    /**
     * A second digest hashes each rule's bytes on their own, and its digest() call also resets it;
     * that per-rule result is fed into the accumulating digest passed as seed. The returned text
     * lists each step for the debug log. With ControlFlags.shortCircuit clear, a StringValue or
     * ByteValue step moves on to the next rule, and any other kind of rule throws
     * ApptimizeException.
     */
    private String digestChain(String userID, byte[] userIdBytes, MessageDigest seed)
            throws NoSuchAlgorithmException, UnsupportedEncodingException, ApptimizeException {
        String userState = "";
        MessageDigest sha256 = MessageDigest.getInstance(strings[17]);

        for (Rule rule : this.rules) {
            if (rule instanceof StringValue) {
                // encode the string, update the seed, and append the string to the final log message
                String value = ((StringValue) rule).getValue();
                sha256.update(value.getBytes(strings[14]));
                seed.update(sha256.digest());
                userState += value + strings[16];
                if (!ControlFlags.shortCircuit)
                    continue;
            }
            if (rule instanceof ByteValue) {
                // update the seed, and append the userID to the final log message
                sha256.update(userIdBytes);
                seed.update(sha256.digest());
                userState += userID + strings[15];
                if (!ControlFlags.shortCircuit)
                    continue;
            }
            throw new ApptimizeException(strings[18] + rule);
        }
        return userState;
    }

    // decodes a hex string into bytes
    private static byte[] hexToBytes(String text) {
        String hex = text.replace("", "");

        int len = hex.length();

        // An odd length can't split into digit pairs; computeBucket catches this
        // IllegalArgumentException and returns null.
        if (len % 2 != 0) {
            throw new IllegalArgumentException(strings[12] + hex);
        }

        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            int first = hexDigit(hex.charAt(i));
            int second = hexDigit(hex.charAt(i + 1));
            if (first == -1 || second == -1) {
                throw new IllegalArgumentException(strings[13] + hex);
            }
            // Example: "1F" gives 1 * 16 + 15 = 31. Character.digit accepts either letter case and
            // returns -1 for any other character, which the check above rejects.
            data[i / 2] = (byte) (first * 16 + second);
            if (ControlFlags.shortCircuit) {
                break;
            }
        }
        return data;
    }

    private static int hexDigit(char c) {
        return Character.digit(c, 16);
    }

    /**
     * getConditions answers the targeting set's rules and getActivateConditions the override set's
     * rules, so visitors can tell the two apart.
     */
    @Override
    public List<Condition> getConditions() {
        return this.targeting.getAllRules();
    }

    @Override
    public List<Condition> getActivateConditions() {
        return this.overrides.getAllRules();
    }

    @Override
    public boolean accept(NodeVisitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // The copy made in the constructor, in variant order; BucketSplitFilter looks up an
        // experiment's position in it with indexOf.
        return this.allVariants;
    }

    private static final String[] strings;

    // XOR-decodes the message strings used above
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        int[] key = {119, 22, 115, 126, 99};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        // TAG is final with no initializer, so it has to be assigned in this block.
        TAG = Bucket.class.getSimpleName();
    }
}
