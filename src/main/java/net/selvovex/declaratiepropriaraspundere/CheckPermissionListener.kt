/*
 * Dialog button handler: any click makes the held DeclaratieZiuaActivity request storage read and
 * write permissions.
 */
package net.selvovex.declaratiepropriaraspundere

import android.content.DialogInterface

private class CheckPermissionListener(private val activity: DeclaratieZiuaActivity) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        activity.makeRequest()
    }
}
