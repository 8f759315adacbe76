/*
 * Sorted set seeded with the owner's id and the id from Providers.idProvider; equal ids collapse
 * into one element.
 */
package com.apptimize;

import java.util.TreeSet;

class VariantIdSet
    extends TreeSet
{
    final IdentifiedEntry owner;

    VariantIdSet(IdentifiedEntry owner)
    {
        super();
        this.owner = owner;
        this.add(owner.getId());
        this.add(Providers.idProvider.get().getId());
    }
}
