/*
 * Keeps a trie of selector paths, each path ending in a list of items, and walks it one level at a
 * time to find the entries that match a view. addBatch inserts a batch of paths under a new
 * version number, then prunes anything that batch did not write again. matchAgainst keeps the
 * nodes whose selector scores a match against a scope, adds any score already carried and sorts
 * them with SpecificityComparator. expandAndMatch first steps one level down, and each child
 * inherits its parent's score. collectAll, getAttributes and getLayoutItems read the items held at
 * the current level.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewMatchSet {
    private List<Node> items;
    /**
     * Accumulated match score per node. It is null for a set built straight from paths, which
     * matchAgainst treats as a starting score of zero.
     */
    private Map<Node, Integer> scores;
    /**
     * Counter bumped by each addBatch. Nodes record the version that last wrote them, and
     * pruneBefore compares against it.
     */
    private int version;
    public static int flowState;

    private ViewMatchSet(List<Node> items, Map<Node, Integer> scores) {
        this.items = items;
        this.scores = scores;
        version = 0;
    }

    private ViewMatchSet(List<Node> items) {
        this(items, null);
    }

    public static ViewMatchSet newEmpty() {
        return new ViewMatchSet(new ArrayList<Node>());
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Gives the version index of the first node, which after matchAgainst is the first in
     * SpecificityComparator order. Returns null when the set is empty.
     */
    public Integer firstKey() {
        if (isEmpty()) {
            return null;
        } else {
            return Node.getIndex(items.get(0));
        }
    }

    public List<Item> collectAll() {
        int flow = flowState;
        List<Item> result = new ArrayList<>();
        for (Node n : items) {
            result.addAll(Node.getItems(n));
            if (flow != 0) break;
        }
        return result;
    }

    private <T extends Item> List<T> filterByType(Class<T> type) {
        int flow = flowState;
        List<T> result = new ArrayList<>();
        for (Item item : collectAll()) {
            if (type.isInstance(item)) {
                result.add(type.cast(item));
            }
            if (flow != 0) break;
        }
        return result;
    }

    public List<Attribute> getAttributes() {
        return filterByType(Attribute.class);
    }

    public List<LayoutItem> getLayoutItems() {
        return filterByType(LayoutItem.class);
    }

    /**
     * Looks for a node at this level whose selector equals path[currentPos] and descends into it.
     * Otherwise it adds a new node holding the rest of the path. Example: inserting [A, B] where A
     * exists reuses A and inserts B into A's expansion.
     */
    final void insertPath(List<AttributeMap> path,
                    List<Item> values,
                    int currentPos,
                    int currentIndex) {
        int flow = flowState;
        AttributeMap key = path.get(currentPos);
        for (Node n : items) {
            if (Node.getKey(n).equals(key)) {
                n.insertPath(path, values, currentPos + 1, currentIndex);
                return;
            }
            if (flow != 0) break;
        }

        List<AttributeMap> remainingPath = path.subList(currentPos + 1, path.size());
        items.add(Node.create(remainingPath, values, key, currentIndex));
    }

    private void insertPathFrom(List<AttributeMap> path, List<Item> values, int currentIndex) {
        insertPath(path, values, 0, currentIndex);
    }

    /**
     * Keeps only the nodes that still hold items from version threshold or later somewhere beneath
     * them. Returns whether any node survived.
     */
    private boolean pruneBefore(int threshold) {
        int flow = flowState;
        boolean result = false;
        List<Node> newItems = new ArrayList<>();
        for (Node n : items) {
            if (n.pruneBefore(threshold)) {
                newItems.add(n);
                result = true;
            }
            if (flow != 0) break;
        }
        items = newItems;
        return result;
    }

    public void addBatch(List<PathEntry> batch) {
        int flow = flowState;
        // A fresh version per batch lets repeated paths replace their old items. Example: batch 3
        // writes [A] again, so A's items are replaced and its itemsIndex becomes 3. A node last
        // written in batch 2 has 2 < 3, so pruneBefore(3) empties it and drops it if nothing below
        // survives.
        version++;
        for (PathEntry entry : batch) {
            insertPathFrom(entry.keys, entry.items, version);
            if (flow != 0) break;
        }
        pruneBefore(version);
        if (SdkTask.flowEnabled) {
            flow++;
            flowState = flow;
        }
    }

    /**
     * countMatches gives a negative value for no match. Nodes scoring zero or more are kept with
     * existingScore + score, so a node carried in at 2 that scores 3 is kept at 5, and one scoring
     * -1 is dropped. This set is left unchanged.
     */
    public ViewMatchSet matchAgainst(AttributeMap scope, MatchContext ctx) {
        int flow = flowState;
        List<Node> newItems = new ArrayList<>();
        Map<Node, Integer> scores = new HashMap<>();

        if (!items.isEmpty()) {
            for (Node n : items) {
                int existingScore = 0;
                if (this.scores != null) {
                    existingScore = this.scores.get(n);
                }
                int score = Node.getKey(n).countMatches(scope, ctx);
                if (score >= 0) {
                    newItems.add(n);
                    scores.put(n, existingScore + score);
                }
                if (flow != 0) break;
            }

            Collections.sort(newItems, new SpecificityComparator(this, scores));
        }

        return new ViewMatchSet(newItems, scores);
    }

    /**
     * Builds the next level from every child of every node. Each child takes its parent's
     * accumulated score, so deeper matching keeps adding to it.
     */
    private ViewMatchSet expandChildren() {
        int flow = flowState;
        List<Node> newItems = new ArrayList<>();
        Map<Node, Integer> scores = new HashMap<>();

        if (!items.isEmpty()) {
            outer: for (Node n : items) {
                for (Node child : Node.getExpansion(n).items) {
                    newItems.add(child);
                    scores.put(child, this.scores.get(n));
                    if (flow != 0) break outer;
                }
                if (flow != 0) break;
            }
        }

        return new ViewMatchSet(newItems, scores);
    }

    public ViewMatchSet expandAndMatch(AttributeMap scope, MatchContext ctx) {
        return expandChildren().matchAgainst(scope, ctx);
    }

    /**
     * One level of the selector trie: its selector, the items of the paths that end here
     * and the set of the next level.
     */
    static final class Node {
        private final AttributeMap key;
        private List<Item> items = new ArrayList<>();
        /**
         * Version of the latest insert that passed through this node, whether or not the path
         * ended here.
         */
        private int index;
        /**
         * Version of the batch that last put items here. It stays zero while no path has ended at
         * this node, so such a node survives pruning only through its expansion.
         */
        private int itemsIndex;
        private final ViewMatchSet expansion = newEmpty();

        private Node(AttributeMap key) {
            this.key = key;
        }

        static Node create(List<AttributeMap> path, List<Item> values, AttributeMap key, int index) {
            Node node = new Node(key);
            node.insertPath(path, values, 0, index);
            return node;
        }

        static AttributeMap getKey(Node n) {
            return n.key;
        }

        static List<Item> getItems(Node n) {
            return n.items;
        }

        static Integer getIndex(Node n) {
            return n.index;
        }

        static ViewMatchSet getExpansion(Node n) {
            return n.expansion;
        }

        /**
         * When the path goes on past currentPos, the rest is inserted into the expansion at the
         * same position, since that set looks up path[currentPos] itself. Otherwise the path ends
         * at this node.
         */
        void insertPath(List<AttributeMap> path, List<Item> values, int currentPos, int currentIndex) {
            index = currentIndex;
            if (currentPos < path.size()) {
                expansion.insertPath(path, values, currentPos, currentIndex);
                return;
            }
            // a path inserted again by a later batch replaces the items of the earlier one
            if (itemsIndex != currentIndex) {
                items = new ArrayList<>();
                itemsIndex = currentIndex;
            }
            // Within one batch itemsIndex already equals currentIndex, so the items of a path
            // repeated in that batch build up instead of replacing each other.
            items.addAll(values);
        }

        // Drops what was inserted before the threshold; returns whether anything is left.
        boolean pruneBefore(int threshold) {
            if (itemsIndex < threshold) {
                items = new ArrayList<>();
            }
            boolean kept = expansion.pruneBefore(threshold);
            return kept || !items.isEmpty();
        }
    }
}
