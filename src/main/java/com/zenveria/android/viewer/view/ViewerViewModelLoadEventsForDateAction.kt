/*
 * Wraps a one-day event request as a deferred call. When invoked, it asks the video client for
 * encoderId's event list from the given millisecond time to 23:59:59 after it.
 */
package com.zenveria.android.viewer.view

import org.joda.time.DateTime

internal class ViewerViewModelLoadEventsForDateAction(
    private val date: Long,
    private val viewModel: ViewerViewModel
) : () -> Unit {

    override operator fun invoke() {
        val startTime = DateTime(date)
        // The end is the start plus 23h59m59s, so a midnight date covers that whole day, while a
        // later start reaches into the next day.
        val endTime = startTime.plusHours(23).plusMinutes(59).plusSeconds(59)

        // Nothing is sent while videoClient is null.
        viewModel.videoClient?.zenveria_Send_EventsList_Request_Message(
            viewModel.encoderId, startTime, endTime)
    }
}
