/*
 * Wraps a zoom as a deferred call: true sends zoom in and false sends zoom out to the view model's
 * video client, which must be non-null when invoke runs.
 */
package com.zenveria.android.viewer.view

internal class ViewerViewModelPtzSendZoomAction(
    private val inOut: Boolean,
    private val viewModel: ViewerViewModel
) : () -> Unit {

    override operator fun invoke() {
        if (inOut) viewModel.videoClient!!.zenveria_Send_PTZ_Zoom_In()
        else viewModel.videoClient!!.zenveria_Send_PTZ_Zoom_Out()
    }
}
