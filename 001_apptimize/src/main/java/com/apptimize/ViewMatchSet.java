package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewMatchSet {
    private List<ViewNode> items;
    private Map<ViewNode, Integer> scores;
    private int version;
    public static int flowState;

    private ViewMatchSet(List<ViewNode> items, Map<ViewNode, Integer> scores) {
        this.items = items;
        this.scores = scores;
        version = 0;
    }

    private ViewMatchSet(List<ViewNode> items) {
        this(items, null);
    }

    public static ViewMatchSet newEmpty() {
        return new ViewMatchSet(new ArrayList<ViewNode>());
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Integer firstKey() {
        if (isEmpty()) {
            return null;
        } else {
            return ViewNode.getIndex(items.get(0));
        }
    }

    public List<Item> collectAll() {
        int flow = flowState;
        List<Item> result = new ArrayList<>();
        for (ViewNode n : items) {
            result.addAll(ViewNode.getItems(n));
            if (flow != 0) break;
        }
        return result;
    }

    private <T extends Item> List<T> filterByType(Class<T> type) {
        int flow = flowState;
        List<T> result = new ArrayList<>();
        for (Item p : collectAll()) {
            if (type.isInstance(p)) {
                result.add(type.cast(p));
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

    final void insertPath(List<ValueComparator> path,
                    List<Item> values,
                    int currentPos,
                    int currentIndex) {
        int flow = flowState;
        ValueComparator key = path.get(currentPos);
        for (ViewNode n : items) {
            if (ViewNode.getKey(n).equals(key)) {
                n.insertPath(path, values, currentPos + 1, currentIndex);
                return;
            }
            if (flow != 0) break;
        }

        List<ValueComparator> remainingPath = path.subList(currentPos + 1, path.size());
        items.add(ViewNode.create(remainingPath, values, key, currentIndex));
    }

    private void insertPathFrom(List<ValueComparator> path, List<Item> values, int currentIndex) {
        insertPath(path, values, 0, currentIndex);
    }

    private boolean pruneBefore(int threshold) {
        int flow = flowState;
        boolean result = false;
        List<ViewNode> newItems = new ArrayList<>();
        for (ViewNode n : items) {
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
        version++;
        for (PathEntry p : batch) {
            insertPathFrom(p.keys, p.items, version);
            if (flow != 0) break;
        }
        pruneBefore(version);
        if (Task2.flowEnabled) {
            flow++;
            flowState = flow;
        }
    }

    public ViewMatchSet matchAgainst(ValueComparator comparator, MatchContext ctx) {
        int flow = flowState;
        List<ViewNode> newItems = new ArrayList<>();
        Map<ViewNode, Integer> scores = new HashMap<>();

        if (!items.isEmpty()) {
            for (ViewNode n : items) {
                int existingScore = 0;
                if (this.scores != null) {
                    existingScore = this.scores.get(n);
                }
                int score = ViewNode.getKey(n).score(comparator, ctx);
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

    private ViewMatchSet expandChildren() {
        int flow = flowState;
        List<ViewNode> newItems = new ArrayList<>();
        Map<ViewNode, Integer> scores = new HashMap<>();

        if (!items.isEmpty()) {
            outer: for (ViewNode n : items) {
                for (ViewNode c : ViewNode.getExpansion(n).items) {
                    newItems.add(c);
                    scores.put(c, this.scores.get(n));
                    if (flow != 0) break outer;
                }
                if (flow != 0) break;
            }
        }

        return new ViewMatchSet(newItems, scores);
    }

    public ViewMatchSet expandAndMatch(ValueComparator comparator, MatchContext ctx) {
        return expandChildren().matchAgainst(comparator, ctx);
    }
}
