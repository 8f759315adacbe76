package com.apptimize;

import java.util.List;

/**
 * A node of the experiment metadata tree, which a {@link NodeVisitor} walks.
 */
public interface TreeNode {

    /**
     * Hands this node to the visitor's method for its type.
     *
     * @return the visitor's answer for this node
     */
    boolean accept(NodeVisitor visitor);

    /**
     * @return the nodes directly below this one
     */
    List<TreeNode> getChildren();
}
