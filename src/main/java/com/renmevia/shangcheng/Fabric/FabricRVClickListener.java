/*
 * Callback through which FabricListActivity learns which list item was tapped.
 */
package com.renmevia.shangcheng.Fabric;

public interface FabricRVClickListener {
    void OnFabricClick(int index);
}
