// Stand-in for the ChipCloud library's ChipListener (com.adroitandroid.chipcloud): told the index
// of each chip that becomes selected or deselected.
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
