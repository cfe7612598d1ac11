/*
 * Subclass of MessageSocket that adds no members of its own.
 */
package com.zenveria.android.viewer.api

import com.zenveria.android.combined.api.MessageSocket

class ViewerMessageSocket : MessageSocket() {
}
