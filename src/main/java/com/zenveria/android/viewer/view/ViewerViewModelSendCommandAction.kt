/*
 * Wraps an auxiliary output switch as a deferred call. Invoke turns the output numbered
 * viewModel.auxNums[id] on or off on the video client, and sends nothing while that client is
 * null.
 */
package com.zenveria.android.viewer.view

internal class ViewerViewModelSendCommandAction(private val onOff: Boolean,
                                                private val viewModel: ViewerViewModel,
                                                private val id: Int
                                            ) : () -> Unit {
    override operator fun invoke() {
        if (onOff) {
            // id indexes auxNums, so it must be within that list's bounds, and the stored value is
            // converted with toInt() before it is sent.
            viewModel.videoClient?.let { it.zenveria_Send_Set_Auxiliary_On(viewModel.auxNums[id].toInt()) }
        } else {
            viewModel.videoClient?.let { it.zenveria_Send_Set_Auxiliary_Off(viewModel.auxNums[id].toInt()) }
        }
    }
}
