/*
 * Holds one shared DaltaliaScalePackage, so MainActivity and MainApplication use the same
 * instance.
 */
package com.android.bt.scale

import com.torberel.scale.react.DaltaliaScalePackage

class STScalePackage {
    companion object {
        val daltaliaScalePackage: DaltaliaScalePackage = DaltaliaScalePackage();
    }
}
