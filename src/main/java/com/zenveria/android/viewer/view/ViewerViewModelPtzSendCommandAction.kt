/*
 * Wraps a PTZ command as a deferred call. Invoke maps the numeric id to a diagonal move, a stop or
 * a zoom on the view model's video client, and sends a move or zoom only when the client reports
 * that capability.
 */
package com.zenveria.android.viewer.view

internal class ViewerViewModelPtzSendCommandAction(
    private val id: Int,
    private val viewModel: ViewerViewModel,
    private val speedX: Int,
    private val speedY: Int
) : () -> Unit {

    override operator fun invoke() {
        when (id) {
            // Ids 1, 3, 7 and 9 are the diagonal moves and pass speedX and speedY along. These
            // branches and the zoom branches require a non-null videoClient, and ids not listed do
            // nothing.
            1 -> if (viewModel.videoClient!!.has_ptz_up_left) viewModel.videoClient!!.zenveria_Send_PTZ_Up_Left(speedX, speedY)
            3 -> if (viewModel.videoClient!!.has_ptz_up_right) viewModel.videoClient!!.zenveria_Send_PTZ_Up_Right(speedX, speedY)
            7 -> if (viewModel.videoClient!!.has_ptz_down_left) viewModel.videoClient!!.zenveria_Send_PTZ_Down_Left(speedX, speedY)
            9 -> if (viewModel.videoClient!!.has_ptz_down_right) viewModel.videoClient!!.zenveria_Send_PTZ_Down_Right(speedX, speedY)
            // Stop is the only branch that allows a null client, and it is sent without a
            // capability check.
            10 -> viewModel.videoClient?.let { it.zenveria_Send_PTZ_Stop() }
            // Zoom is routed through viewModel.ptzSendZoom instead of the client directly, after
            // the capability is checked here.
            11 -> if (viewModel.videoClient!!.has_ptz_zoom_in) viewModel.ptzSendZoom(true)
            12 -> if (viewModel.videoClient!!.has_ptz_zoom_out) viewModel.ptzSendZoom(false)
            else -> {}
        }
    }
}
