/*
 * A ViewModel that receives the ViewerEvents callbacks of two ViewerClient connections and
 * publishes the results through LiveData. The control connection (viewerClient) handles login, the
 * mobile configuration and the encoder list. The video connection (videoClient, with isVideo set)
 * handles streaming, talkback, PTZ, playback files and alarm events. Callbacks publish with
 * postValue, so they may run off the main thread. Before anything else, assign helper and call
 * setupHelpers; connect must run before connectVideo because the video connection reuses the saved
 * host, port and credentials, and setupCodecHelper must run before video data arrives.
 */
package com.zenveria.android.viewer.view

import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.gms.maps.model.LatLng
import com.zenveria.android.combined.model.ConnectionType
import com.zenveria.android.combined.model.EncoderTypeEnum
import com.zenveria.android.combined.model.JSONConverterHelper
import com.zenveria.android.combined.model.PreferencesHelper
import com.zenveria.android.combined.model.StreamListItem
import com.zenveria.android.extensions.toNormalString
import com.zenveria.android.viewer.api.AlarmEventsHelper
import com.zenveria.android.viewer.api.AudioHelper
import com.zenveria.android.viewer.api.CodecHelper
import com.zenveria.android.viewer.api.GPSStatus
import com.zenveria.android.viewer.api.OpusAudio
import com.zenveria.android.viewer.api.RecordAudioHelper
import com.zenveria.android.viewer.api.VideoFileListHelper
import com.zenveria.android.viewer.api.ViewerClient
import com.zenveria.android.viewer.model.AlarmEvent
import com.zenveria.android.viewer.model.ConnectionEvents
import com.zenveria.android.viewer.model.MapEncoderItem
import com.zenveria.android.viewer.model.SocketEvents
import com.zenveria.android.viewer.model.StreamParams
import com.zenveria.android.viewer.model.VMServer
import com.zenveria.android.viewer.model.VideoFileData
import com.zenveria.android.viewer.model.ViewerEvents
import com.zenveria.android.viewer.model.ViewerProfile

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class ViewerViewModel() : ViewModel(), ViewerEvents {

    /**
     * Control connection; connect replaces it with a new client each time and disconnects the
     * previous one first.
     */
    private lateinit var viewerClient : ViewerClient
    /**
     * Created by connectVideo and set back to null by disconnectVideo; callbacks test it to skip
     * settings and stream-name handling while a video client exists.
     */
    var videoClient : ViewerClient? = null
    /**
     * Not assigned in this class; it must be set before loginSetup, processSettings or any save
     * call.
     */
    lateinit var helper : PreferencesHelper
    /**
     * Three server slots built by loginSetup; slot 0 takes the details entered at first login, and
     * saveSettings always writes indices 0 to 2.
     */
    lateinit var viewerServerList : MutableList<VMServer>
    var viewer = ViewerProfile()
    private lateinit var gson : JSONConverterHelper


    //ERROR
    val gotErrorMessage = MutableLiveData<String>()


    //LOGIN
    val favouriteEncoderList = MutableLiveData<List<StreamListItem>>()
    /**
     * RTSP entries come first, then every encoder from the server.
     */
    val allEncoderList = MutableLiveData<List<StreamListItem>>()
    /**
     * Online encoders come first, then RTSP entries.
     */
    val onlineOnlyList = MutableLiveData<List<StreamListItem>>()

    val onlineOnly = MutableLiveData(false)
    val favoriteOnly = MutableLiveData(false)
    /**
     * Last encoder list received from the server, without RTSP entries; updateRTSP,
     * setEncoderFavourite and processGPSList rebuild their output from it.
     */
    private val backingEncoderList = mutableListOf<StreamListItem>()
    /**
     * Holds the favourite encoders in stream-list order, and toggled ones are appended;
     * saveFavourites stores this list.
     */
    private val backingFavouriteList = mutableListOf<StreamListItem>()

    //SETUP
    val serverList = MutableLiveData<List<VMServer>>()
    val firstLogin = MutableLiveData(true)
    val username = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val currentIP = MutableLiveData<String>()
    val currentPort = MutableLiveData<String>()
    val currentEncryption = MutableLiveData<Int>()
    val currentServer = MutableLiveData<Int>()
    val colorTheme = MutableLiveData<String>()
    /**
     * Read from helper in loginSetup and cleared once the first configuration message has been
     * handled.
     */
    var isFirstLogin = true
    /**
     * savedHost through savedPass hold the trimmed values from the last connect call; saveSettings
     * and connectVideo reuse them.
     */
    private var savedHost = ""
    private var savedPort = ""
    private var savedType = ConnectionType.NoEncryption
    private var savedUser = ""
    private var savedPass = ""
    /**
     * Set by resetSettings so that the next configuration message replaces the profile and
     * restores the credentials instead of only merging fields.
     */
    private var afterReset = false

    //WELCOME
    val connectionEvent = MutableLiveData<ConnectionEvents>()


    val videoParams = MutableLiveData(false)
    val codecName = MutableLiveData<String>()
    private val audioHelper = AudioHelper()
    var isOpus = false
    var encoderId = ""
    private var encodingFormat = ""
    /**
     * Pairs of stream timestamp and frame size, collected between bandwidth calculations.
     */
    private val timeList = mutableListOf<Pair<Long,Int>>()
    val waitingForSource = MutableLiveData(true)
    val cameraList = MutableLiveData<List<String>>()
    val profileList = mutableListOf<String>()
    val bitRate = MutableLiveData<Float>()
    /**
     * Stays false until the first init data arrives; after that, every later init data creates a
     * fresh CodecHelper.
     */
    private var restart : Boolean = false
    /**
     * While this is -1, currentCamera() derives the index from the video client.
     */
    private var currentCamera = -1

    //TALKBACK
    val auxiliariesList = MutableLiveData<List<String>>()
    val pttStatus = MutableLiveData<Byte>()
    /**
     * One (index, false) pair per auxiliary output, rebuilt on every auxiliaries message.
     */
    private val infoAuxList = mutableListOf<Pair<Int, Boolean>>()
    /**
     * Input numbers that run parallel to the names posted in auxiliariesList.
     */
    internal val auxNums = mutableListOf<Byte>()
    private lateinit var recordAudioHelper : RecordAudioHelper
    lateinit var opusDecoder : OpusAudio


    val hideUI = MutableLiveData(false)
    val ptzCapabilities = MutableLiveData(false)
    /**
     * Keeps one entry per stream name; the newest message for a name replaces the older one.
     */
    private val streamParamsList = mutableListOf<StreamParams>()
    val currentCameraStatus = MutableLiveData<Int>()

    //FILES
    val fileList = MutableLiveData<List<VideoFileData>>(listOf())
    /**
     * One sublist of the day's files for each name in cameraList, in the same order.
     */
    private val cameraFilterList = mutableListOf<List<VideoFileData>>()
    /**
     * Files for currentDay, optionally narrowed by camera; filterListForHour then picks one hour
     * from it.
     */
    val filteredFileList = mutableListOf<VideoFileData>()
    val eventList = MutableLiveData<List<AlarmEvent>>()
    /**
     * One sublist of events for each camera input number, newest event first.
     */
    private val eventFilterList = mutableListOf<List<AlarmEvent>>()
    val timeSpan = MutableLiveData<Int>()
    val cameraPair = mutableListOf<Pair<Int,String>>()
    private lateinit var startDate : DateTime
    private lateinit var endDate : DateTime
    /**
     * Fixed when the ViewModel is created, so the day window that startStream builds stays that
     * UTC calendar day for the ViewModel's whole life.
     */
    private val eventDate = DateTime.now(DateTimeZone.UTC)
    var currentDay = DateTime.now().dayOfMonth
    private var currentHour = 0
    /**
     * stopPlayback prefers this file once it is set, even if an event was played afterwards,
     * because neither field is ever reset.
     */
    private lateinit var lastPlayedFile : VideoFileData
    private lateinit var lastEvent : AlarmEvent

    //GPS
    private val backingGPSList = mutableListOf<Pair<String,GPSStatus>>()
    val gpsList = MutableLiveData<List<Pair<String,GPSStatus>>>()
    val gpsEncoderList = MutableLiveData<List<MapEncoderItem>>()

    val isMobile = MutableLiveData<Boolean>()




    fun setupHelpers(){
        // gson is lateinit; every JSON conversion below fails unless this has run.
        gson = JSONConverterHelper()
    }


    fun setupCodecHelper(){
        codecHelper = CodecHelper()
    }


    private fun processSettings(configuration : String){
        // Returns while a video client exists, so configuration messages are processed only when
        // no video connection has been opened.
        if (videoClient != null){
            if(videoClient!!.isVideo)return
        }
        // When helper.checkIfSame rejects the default server's host and port, tryLoadAnother swaps
        // in another profile and reruns loginSetup before the merge.
        if(!helper.checkIfSame(viewerServerList[viewer.defaultServer].host, viewerServerList[viewer.defaultServer].port)){
            tryLoadAnother()
        }
        if(isFirstLogin){
            // First login writes the entered connection into slot 0; savedPort must be numeric
            // text or toInt throws.
            viewerServerList[0].host = savedHost
            viewerServerList[0].port = savedPort.toInt()
            viewerServerList[0].encryption = savedType.value
            viewerServerList[0].login = savedUser
            viewerServerList[0].password = savedPass
            if(configuration.isNotBlank()){
                // The server configuration replaces the local profile only while the profile is
                // still marked as first login; setupWithServer then fills the empty slots.
                if(viewer.isFirstLogin){
                    viewer = gson.convertJSONtoVSettings(configuration)
                    setupWithServer()
                    if (viewer.themecolour.isNotBlank()){
                        colorTheme.postValue(viewer.themecolour)
                    }
                    viewer.isFirstLogin = false
                }
            }else{
                isFirstLogin = false
            }
            isFirstLogin = false
            saveSettings()
        }else{
            // Later logins copy only chosen fields from the server configuration into the local
            // profile.
            if (configuration.isNotBlank()){
                val newConfig = gson.convertJSONtoVSettings(configuration)
                // After a reset the profile is replaced wholesale, and the credentials from
                // connect are put back into the current slot and the login fields.
                if(afterReset){
                    viewerServerList[currentServer.value ?: 0].login = savedUser
                    viewerServerList[currentServer.value ?: 0].password = savedPass
                    username.postValue(savedUser)
                    password.postValue(savedPass)
                    viewer = gson.convertJSONtoVSettings(configuration)
                    setupWithServer()
                    if (viewer.themecolour.isNotBlank()){
                        colorTheme.postValue(viewer.themecolour)
                    }
                    saveSettings()
                    afterReset = false
                }
                // Same merge as setupWithServer, but from newConfig: only the first two servers
                // are used, each goes into the first blank slot among 1 and 2, and it is skipped
                // when its host and port match any of slots 0 to 2.
                for (p in 0 until newConfig.servers.size) {
                    for (s in 1 until viewerServerList.size) {
                        if (viewerServerList[s].host.isBlank()) {
                            var duplicate = false
                            for (i in 0..2) {
                                if (newConfig.servers[p].host == viewerServerList[i].host && newConfig.servers[p].port == viewerServerList[i].port) {
                                    duplicate = true
                                }
                            }
                            if (!duplicate) {
                                viewerServerList[s] = newConfig.servers[p]
                                viewerServerList[s].login = savedUser
                                viewerServerList[s].password = savedPass
                                viewerServerList[s].username = newConfig.servers[p].host
                            }
                            // The loop breaks at the first blank slot even when the server was a
                            // duplicate, so a duplicate does not consume the slot.
                            break
                        }
                        if (s == 2) break
                    }
                    if (p == 1) break
                }
                // When a permission flag is false the server's value overrides the local choice;
                // when it is true the user's local setting is kept.
                if (!newConfig.pttPressAndHoldPermission){
                    viewer.pttPressandHold = newConfig.pttPressandHold
                }
                viewer.pttPressAndHoldPermission = newConfig.pttPressAndHoldPermission
                if (!newConfig.ptzProtectionPermission){
                    viewer.ptzLockDuration = newConfig.ptzLockDuration
                }
                viewer.ptzProtectionPermission = newConfig.ptzProtectionPermission
                viewer.recordButton = newConfig.recordButton
                // Maps the duration index to a lock time; for example index 2 gives 60, and any
                // index outside 0 to 3 gives 0.
                when(viewer.ptzLockDuration){
                    0 -> viewer.ptzLockTime = 10
                    1 -> viewer.ptzLockTime = 30
                    2 -> viewer.ptzLockTime = 60
                    3 -> viewer.ptzLockTime = 180
                    else -> viewer.ptzLockTime = 0
                }
            }

        }
        // The default slot's display label becomes the host the user connected to.
        viewerServerList[viewer.defaultServer].username = savedHost
        serverList.postValue(viewerServerList)
        saveSettings()
    }


    fun changeDefaultServer(number : Int){
        // Only persists the choice; viewer.defaultServer changes when loginSetup reads it back.
        helper.saveDefaultServer(number)
    }


    private fun checkRTSP() : List<String>{
        // Returns the non-blank RTSP entries of the profile, in their stored order.
        val temp = mutableListOf<String>()

        for (r in viewer.rtspList){
            if (r.isNotBlank()) temp.add(r)
        }
        return temp
    }


    /**
     * An encoder counts as online only when streamOnline is exactly "1". RTSP items are added
     * to the online list without any check, after the online encoders. In the full list they come
     * before all encoders.
     */
    private fun loadEncoderList(encoderList: List<StreamListItem>){
        val rtspList = checkRTSP()
        val onlineList = mutableListOf<StreamListItem>()
        for (e in encoderList){
            if (e.streamOnline == "1"){
                onlineList.add(e)
                // The flag is set on the shared item objects, so it also shows in allEncoderList
                // and the backing list.
                e.isOnline = true
            }
        }
        val rtspItemList = mutableListOf<StreamListItem>()
        for (r in rtspList){
            rtspItemList.add(StreamListItem().apply { streamName = r })
        }
        onlineList.addAll(rtspItemList)
        // rtspItemList is reused as the full list: RTSP entries first, then all encoders.
        rtspItemList.addAll(encoderList)
        allEncoderList.postValue(rtspItemList)
        val favourites = mutableListOf<StreamListItem>()
        val foundFavs = helper.getFavouriteList()

        for (e in encoderList){
            for (f in foundFavs){
                // Favourites match by exact stream name; a name stored twice adds the encoder
                // twice.
                if (e.streamName == f){
                    favourites.add(e)
                    e.isFavourite = true
                }
            }
        }
        // When no favourite matches, the favourite LiveData and backing list keep their previous
        // contents.
        if (favourites.isNotEmpty()){

            favouriteEncoderList.postValue(favourites)
            if (backingFavouriteList.isNotEmpty()){
                backingFavouriteList.clear()
            }
            backingFavouriteList.addAll(favourites)

        }
        if (backingEncoderList.isNotEmpty()){
            backingEncoderList.clear()
        }
        backingEncoderList.addAll(encoderList)
        onlineOnlyList.postValue(onlineList)
    }



    fun loginSetup(){
        isFirstLogin = helper.isFirstLogin()
        val loadedList = mutableListOf<VMServer>()
        val foundServers = helper.getViewerServers()
        // Expects helper to return at least three entries; a blank entry becomes an empty slot
        // labelled "Server 1" to "Server 3".
        for (f in 0..2){
            val found : VMServer
            if (foundServers[f].isBlank()){
                found = VMServer()
                found.username = "Server ${f+1}"
            }else{
                found = gson.convertJSONtoServer(foundServers[f])
                if (found.host.isNotBlank()){
                    found.username = found.host
                }
            }
            loadedList.add(found)
        }
        viewerServerList = loadedList
        val loadedSettings = helper.getViewerSettings()
        // With no stored settings only viewerServerList is set, and no LiveData is posted.
        if (loadedSettings == null || loadedSettings.isBlank()){
            return
        }else{
            viewer = gson.convertJSONtoVSettings(loadedSettings)
            // defaultServer must be 0, 1 or 2, since it indexes the three slots.
            viewer.defaultServer = helper.getDefaultServer()
            firstLogin.postValue(isFirstLogin)
            serverList.postValue(viewerServerList)
            currentServer.postValue(viewer.defaultServer)
            val foundDef = viewerServerList[viewer.defaultServer]
            username.postValue(foundDef.login)
            password.postValue(foundDef.password)
            currentIP.postValue(foundDef.host)
            currentPort.postValue(foundDef.port.toNormalString())
            currentEncryption.postValue(foundDef.encryption)
        }
    }


    private fun tryLoadAnother(){
        val foundDef = viewerServerList[viewer.defaultServer]
        // Loads a profile stored for the default server's host and port, or a new one if none
        // exists; loginSetup then overwrites it whenever general settings are stored.
        val foundSettings = helper.viewerTryAnother(foundDef.host, foundDef.port)
        viewer = if (foundSettings == null || foundSettings.isBlank()){
            ViewerProfile()
        }else{
            gson.convertJSONtoVSettings(foundSettings)
        }
        loginSetup()
    }



    fun getDataFor(serverId : Int){
        // Posts one slot's stored details to the form LiveData; serverId must be 0 to 2.
        val foundDef = viewerServerList[serverId]
        username.postValue(foundDef.login)
        password.postValue(foundDef.password)
        currentIP.postValue(foundDef.host)
        currentPort.postValue(foundDef.port.toNormalString())
        currentEncryption.postValue(foundDef.encryption)
    }


    private fun setupWithServer(){
        // Example: with servers [A, B, C] and slots [X, blank, blank], A goes to slot 1, B to slot
        // 2 and C is ignored. If A has X's host and port, it is skipped and B takes slot 1.
        for (f in 0 until viewer.servers.size){
            for (s in 1 until viewerServerList.size){
                if (viewerServerList[s].host.isBlank()){
                    var duplicate = false
                    for (i in 0..2){
                        if (viewer.servers[f].host == viewerServerList[i].host && viewer.servers[f].port == viewerServerList[i].port){
                            duplicate = true
                        }
                    }
                    if (!duplicate){
                        viewerServerList[s] = viewer.servers[f]
                        viewerServerList[s].login = savedUser
                        viewerServerList[s].password = savedPass
                        viewerServerList[s].username = viewer.servers[f].host
                    }
                    break
                }
                if (s == 2) break
            }
            if (f == 1) break
        }
    }



    fun saveSettings(){
        // The profile is stored under the key "host:port" from the last connect; before any
        // connect that key is just ":".
        val foundSettings = gson.convertVSettingstoJSON(viewer)
        helper.saveViewerSettings("$savedHost:$savedPort", foundSettings)
        val foundServers = mutableListOf<String>()
        for (f in 0..2) {
            foundServers.add(gson.convertViewerServertoJSON(viewerServerList[f]))
        }
        helper.saveViewerServer(foundServers)
    }

    fun saveThemeColor(color : Int){
        helper.saveViewerColor(color)
    }



    fun updateRTSP(){
        // Rebuilds both lists from a copy of the backing encoders plus the current RTSP entries;
        // favourites and isOnline flags are left as they are.
        val backing = mutableListOf<StreamListItem>()
        backing.addAll(backingEncoderList)
        val rtspList = checkRTSP()
        val onlineList = mutableListOf<StreamListItem>()

        for (e in backing){
            if (e.streamOnline == "1"){
                onlineList.add(e)
            }
        }
        val rtspItemList = mutableListOf<StreamListItem>()
        for (r in rtspList){
            rtspItemList.add(StreamListItem().apply { streamName = r })
        }

        onlineList.addAll(rtspItemList)
        onlineOnlyList.postValue(onlineList)
        rtspItemList.addAll(backing)
        allEncoderList.postValue(rtspItemList)
    }



    fun saveFavourites(){
        var send = ""
        for (f in backingFavouriteList){
            // Each name gets an "@" prefix, so [cam1, cam2] is saved as "@cam1@cam2"; an empty
            // list saves an empty string.
            send += "@${f.streamName}"
        }
        helper.saveViewerFavourites(send)
    }


    fun resetSettings(){
        // The next configuration message sees this flag and rebuilds the profile from the server.
        afterReset = true
        helper.clearViewer()
        val id = currentServer.value ?: 0
        viewer = ViewerProfile()
        // The new blank profile keeps the current server index, and that slot's credentials are
        // wiped before saving.
        viewer.defaultServer = id
        viewerServerList[id].login = ""
        viewerServerList[id].password = ""
        saveSettings()
    }



    fun connect(host : String, port : String, enc : ConnectionType, username : String, password : String){
        // isBlank also rejects whitespace-only input, which matters because the saved copies are
        // trimmed.
        if (host.isBlank() || port.isBlank()){
            gotErrorMessage.postValue("Empty host/port")
            return
        }else{
            if (this::viewerClient.isInitialized){
                viewerClient.disconnect()
            }
            viewerClient = ViewerClient(this)
            // The client gets the untrimmed arguments; the saved fields are updated only after
            // connect returns.
            viewerClient.connect(host,port,enc,username,password)
            savedHost = host.trim()
            savedPort = port.trim()
            savedType = enc
            savedUser = username.trim()
            savedPass = password.trim()
        }

    }


    fun checkDisconnect(){
        if (this::viewerClient.isInitialized){
            // Disconnects only when the control client exists and reports being connected.
            if (viewerClient.isConnected)viewerClient.disconnect()
        }


    }



    //VIDEO
    lateinit var codecHelper : CodecHelper
    private var videoWidth = 0
    private var videoHeight = 0
    private var videoInterval = 0
    private var audioMode = 0
    private var startTime = 0L
    /**
     * Hour of the newest file in the day's list; filterListForHour counts back from it.
     */
    private var lastVideoTime = 0


    /**
     * isVideo = true is set before connecting, so callbacks on this client see isVideo and skip
     * settings and stream-name handling.
     */
    fun connectVideo(){
        // An existing video client is reused and reconnected with the details saved by the last
        // connect.
        if (videoClient == null){
            videoClient = ViewerClient(this)
        }
        videoClient!!.isVideo = true
        videoClient!!.connect(savedHost,savedPort,savedType,savedUser,savedPass)
        if (this::opusDecoder.isInitialized){
            // Clearing manual lets Opus decoding run again after stopStream set it.
            opusDecoder.manual = false
        }
    }


    fun startStream(){
        if (this::opusDecoder.isInitialized){
            opusDecoder.manual = false
        }
        Thread {
            try {
                // While no encoder is chosen, the call is retried every 250 ms through the main
                // looper, starting a new thread each time, until encoderId is set.
                if (encoderId.isBlank()){
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        startStream()
                    },250)
                }else{
                    videoClient!!.startStreaming(encoderId)
                    // The stream start is followed by a PTT request with value 1.
                    videoClient!!.zenveria_Send_PTT_Request(1.toByte())
                }

            } catch (e: Exception) {
                Log.e("CC", "start fail $e" )
            }
        }.start()
        // Builds the day window of eventDate's calendar date: midnight to 23:59:59.999 in the
        // default zone, with the start re-expressed in UTC without changing the instant.
        startDate = DateTime(eventDate.year, eventDate.monthOfYear, eventDate.dayOfMonth, 0, 0, 0, 0).toDateTime(
            DateTimeZone.UTC)
        endDate = DateTime(eventDate.year, eventDate.monthOfYear, eventDate.dayOfMonth, 23, 59, 59, 999)
        if (this::recordAudioHelper.isInitialized){
            // Lets the recording read thread run again after stopStream terminated it.
            recordAudioHelper.readThreadTerminate = false
        }
    }

    fun stopStream(){
        if (this::opusDecoder.isInitialized){
            opusDecoder.manual = true
        }
        // The decoder is stopped on the calling thread, while the network messages go out on a
        // background thread.
        codecHelper.stopDecoder()
        Thread {
            try {
                // The PTT release is sent only in press-and-hold mode.
                if (viewer.pttPressandHold){
                    videoClient!!.zenveria_Send_PTT_Request(0.toByte())
                }
                videoClient!!.zenveria_Send_Stop_Streaming_Message()
            } catch (e: Exception) {
                Log.e("CC", "stop stream $e" )
            }
        }.start()
        videoParams.postValue(false)
        if (this::recordAudioHelper.isInitialized){
            recordAudioHelper.readThreadTerminate = true
        }

    }





    /**
     * codecHelper must already be initialized. Unlike stopStream, the caller waits until the stop
     * message is written.
     */
    fun disconnectVideo(){

        videoClient?.zenveria_Send_Stop_Streaming_Message()
        codecHelper.stopDecoder()

        videoClient?.disconnect()
        // Dropping the reference makes the next connectVideo create a new client.
        videoClient = null
    }


    private fun processInitData(initData : List<ByteArray>){
        // From the second init data on, a fresh CodecHelper is created before it is configured.
        if (restart)setupCodecHelper()
        // The width, height and interval come from the stream-info message, which must arrive
        // before the init data.
        codecHelper.videoWidth = videoWidth
        codecHelper.videoHeight = videoHeight
        codecHelper.videoInterval = videoInterval
        codecHelper.encodingFormat = encodingFormat
        codecHelper.feedInParameters(initData)
        videoParams.postValue(true)
    }

    override fun receivedStreamParams(data: StreamParams) {
        val found = streamParamsList.find { it.streamName == data.streamName }
        // A repeated stream name moves to the end of the list with its new data.
        if (found != null){
            streamParamsList.remove(found)
            streamParamsList.add(data)
        }else{
            streamParamsList.add(data)
        }
        checkRecStatus()
    }

    private fun checkRecStatus(){
        val foundParams = streamParamsList.find { it.streamName == encoderId }
        if (foundParams != null){
            // Camera numbers are compared as Int; no status is posted when either encoderId or the
            // current camera has no entry.
            val camStatus = foundParams.camStatus.find { it.first.toInt() == videoClient?.current_camera?.toInt() }
            if (camStatus != null){
                currentCameraStatus.postValue(camStatus.second)
            }
        }
    }

    fun sendRecordStatus(){
        val foundParams = streamParamsList.find { it.streamName == encoderId }
        if (foundParams != null){
            val toSend = foundParams.camStatus.find { it.first.toInt() == videoClient?.current_camera?.toInt() }
            if (toSend != null){
                Thread {
                    // Sends the stored status value of the current camera back to the encoder
                    // unchanged.
                    videoClient?.zenveriaSendRecordingStatus(encoderId, toSend.first.toInt(), toSend.second.toInt())
                }.start()

            }
        }
    }



    fun releaseSocket(){
        // viewerClient is lateinit, so calling this before connect throws
        // UninitializedPropertyAccessException.
        viewerClient.disconnect()
    }



    /**
     * Toggles the favourite flag. The favourite backing list itself is posted, so later changes
     * to it show through the LiveData value; the full list is rebuilt with the RTSP entries.
     */
    fun setEncoderFavourite(streamName : String){
        val found = backingEncoderList.find { streamName == it.streamName }
        if (found != null){
            found.isFavourite = !found.isFavourite
            if (!found.isFavourite){
                val items = backingFavouriteList.find { streamName == it.streamName }
                if (items != null){
                    backingFavouriteList.remove(items)
                }
            }else{
                backingFavouriteList.add(found)
            }
            favouriteEncoderList.postValue(backingFavouriteList)
        }
        // Runs even when no encoder has that name, which refreshes both lists.
        updateRTSP()
    }


    fun bookmarkEncoder(bookmark: String, startTime: DateTime){

        // The bookmark is sent for the current camera of the active encoder.
        Thread {
            videoClient?.zenveriaSendAddBookmarkRequestMessage(
                encoderId,
                videoClient!!.current_camera.toNormalString(),
                bookmark, startTime
            )
        }.start()


    }



    fun sendPTTRequest(onOff : Boolean){
        if (onOff){
            Thread {
                videoClient?.zenveria_Send_PTT_Request(1.toByte())
            }.start()
            // recordAudioHelper must already exist from a PTT init with codec 0; wantAudio changes
            // at once while the request is sent asynchronously.
            recordAudioHelper.wantAudio = true
        }else{
            Thread {
                videoClient?.zenveria_Send_PTT_Request(0.toByte())
            }.start()
            recordAudioHelper.wantAudio = false
        }

    }


    fun currentCamera() : Int{
        if (currentCamera >= 0) return currentCamera
        if (videoClient != null){
           // Returns the index of current_camera within camera_input_numbers; for example numbers
           // [1, 2, 5] with current 5 give 2. It returns 0 when nothing matches or there is no
           // video client.
           for (c in videoClient!!.camera_input_numbers.indices){
               if (videoClient!!.camera_input_numbers[c].toByte() == videoClient!!.current_camera){
                   return c
               }
           }
        }
        return 0
    }

    fun sendCommand(id: Int, onOff : Boolean){
        // The work runs on a new thread that holds this ViewModel.
        Thread(ViewerViewModelSendCommandAction(onOff, this, id)).start()

    }


    fun cameraPicked(id : Int){
        Thread {
            if (videoClient != null){
                // id is an index into camera_input_numbers, not the camera number itself.
                videoClient?.zenveria_Send_Camera_Input_Change_Message(videoClient!!.camera_input_numbers[id].toByte())
            }
        }.start()

    }

    fun pickedPreset(id : Int){
        Thread {
            videoClient?.zenveria_Send_Goto_Preset(id)
        }.start()
    }


    fun pickedTour(id : Int){
        Thread {
            videoClient?.zenveria_Send_Start_Tour(id)
        }.start()
    }


    fun pickedProfile(id : Int){
        Thread {
            if (videoClient != null){
                // id is an index into profile_numbers.
                videoClient?.zenveria_Send_Profile_Change_Message(videoClient!!.profile_numbers[id].toByte())
            }
        }.start()


    }


    private fun calculateBandwidth(){
        // Treats timestamps as milliseconds. Example: 32000 bytes across 1000 to 1500 ms gives
        // 256000 bits / 0.5 s / 1024 = 500. Values outside 0 to 1024, including the Infinity or
        // NaN from a zero span, are not posted.
        val time1 = timeList.last().first
        val time2 = timeList.first().first
        val overall = time1 - time2
        var bytes = 0
        for (b in timeList){
            bytes += b.second
        }
        val bitPerSec = ((bytes * 8)/(overall/1000f))/1024
        if (bitPerSec in 0f..1024f){
            bitRate.postValue(kotlin.math.abs(kotlin.math.round(bitPerSec)))
        }
        timeList.clear()
    }


    //FILES
    fun loadFilesForDate(date : Long){
        // The list is cleared at once, and currentDay is set so that processVideoFileList keeps
        // only files from the requested day.
        filteredFileList.clear()
        currentDay = DateTime(date).dayOfMonth
        Thread {
            val day = DateTime(date)
            // The window runs from midnight to 23:59:59.999 of the given date in the default zone;
            // the start is only re-expressed in UTC.
            videoClient?.zenveria_Send_PlaybackFilesList_Request_Message(
                encoderId,
                DateTime(day.year, day.monthOfYear, day.dayOfMonth, 0, 0, 0, 0).toDateTime(DateTimeZone.UTC),
                DateTime(day.year, day.monthOfYear, day.dayOfMonth, 23, 59, 59, 999)
            )
        }.start()

    }


    fun loadEventsForDate(date: Long){
        Thread {
            val day = DateTime(date)
            videoClient?.zenveria_Send_EventsList_Request_Message(
                encoderId,
                DateTime(day.year, day.monthOfYear, day.dayOfMonth, 0, 0, 0, 0).toDateTime(DateTimeZone.UTC),
                DateTime(day.year, day.monthOfYear, day.dayOfMonth, 23, 59, 59, 999)
            )
        }.start()

    }


    fun loadFilesForToday(){
        // Uses the window set by startStream; startDate and endDate are lateinit, so startStream
        // must have run first.
        Thread {
            videoClient?.zenveria_Send_PlaybackFilesList_Request_Message(
                encoderId,
                startDate,
                endDate
            )
        }.start()
    }

    fun loadFileToPlay(item : VideoFileData){
        lastPlayedFile = item
        Thread {
            // Both shown playback calls pass "fileName"; the last argument is 1 here and 0 in
            // stopPlayback.
            videoClient!!.zenveria_Send_PlaybackFile_Message(
                encoderId,
                "fileName",
                item.cameraId,
                item.date,
                1,
                1
            )
        }.start()


    }


    fun loadForEvent(item : AlarmEvent){
        lastEvent = item
        Thread {
            // The event plays from its first source camera.
            videoClient!!.zenveria_Send_PlaybackFile_Message(
                encoderId,
                "fileName",
                item.sources[0].toByte(),
                item.dateTime,
                1,
                1
            )
        }.start()

    }


    fun stopPlayback(){
        if (this::lastPlayedFile.isInitialized){
            Thread {
                videoClient!!.zenveria_Send_PlaybackFile_Message(
                    encoderId,
                    "fileName",
                    lastPlayedFile.cameraId,
                    lastPlayedFile.date,
                    1,
                    0
                )
            }.start()

        }else if(this::lastEvent.isInitialized){
            Thread {
                videoClient!!.zenveria_Send_PlaybackFile_Message(
                    encoderId,
                    "fileName",
                    lastEvent.sources[0].toByte(),
                    lastEvent.dateTime,
                    1,
                    0
                )
            }.start()

        }


    }


    fun filterListForHour(target : Int){
        // target counts back from the latest hour; for example lastVideoTime 17 with target 0
        // shows hour 17, and target 3 shows hour 14, newest file first.
        val hour = lastVideoTime-target
        val sorted = filteredFileList.filter { f -> f.date.hourOfDay == hour}.sortedByDescending { it.date }
        fileList.postValue(sorted)
        currentHour = target
    }


    fun filterListForCameras(list : List<String>){
        // Camera and channel names are compared as letters and digits, e.g. "Cam 1" and "Cam1".
        // Events are matched by the raw name's input number instead.
        val regex = "[^A-Za-z0-9]".toRegex()
        val intList = mutableListOf<VideoFileData>()
        val eventIntList = mutableListOf<AlarmEvent>()
        for (i in list.indices){
            val cameraName = regex.replace(list[i], "")
            cameraFilterList.filter { fileList -> fileList.firstOrNull()?.let { regex.replace(it.channelName, "") } == cameraName }.forEach { intList.addAll(it) }
            eventFilterList.filter { eventOn ->
                val index = videoClient!!.camera_input_names.indexOf(list[i])
                val sources = eventOn.firstOrNull()?.sources
                sources != null && sources[0].toInt() == videoClient!!.camera_input_numbers[index].toByte().toInt()
            }.forEach {
                eventIntList.addAll(it)
            }
        }
        // Merged events from the selected cameras are re-sorted newest first.
        if (eventIntList.size > 1){
            eventIntList.sortByDescending { it.dateTime }
        }
        filteredFileList.clear()
        filteredFileList.addAll(intList)
        eventList.postValue(eventIntList)
        // Reapplies the hour that is currently selected to the narrowed file list.
        filterListForHour(currentHour)
    }




    fun loadEventsForToday(){
        Thread {
            videoClient?.zenveria_Send_EventsList_Request_Message(encoderId, startDate, endDate)
        }.start()

    }


    private fun processVideoFileList(fileList: List<String>) {
            val intList = mutableListOf<VideoFileData>()
            fileList.forEach { inFile ->
                if (inFile.isNotBlank()) {
                    intList.add(VideoFileData().apply { VideoFileListHelper(this).parseDataFileString(inFile) })
                }
            }
            filteredFileList.clear()
            filteredFileList.addAll(intList.filter { it.date.dayOfMonth == currentDay }.sortedBy { it.date })
            cameraFilterList.clear()
            // Reads cameraList.value directly, so the camera sublists follow whatever camera list
            // was last set on it.
            cameraList.value?.forEach { item ->
                val regex = "[^A-Za-z0-9]".toRegex()
                val cameraName = regex.replace(item,"")
                cameraFilterList.add(filteredFileList.filter { v -> regex.replace(v.channelName, "") == cameraName})
            }
            // Requires at least one file dated currentDay; the hour of the newest one sets the
            // hour span.
            lastVideoTime = filteredFileList.last().date.hourOfDay
            timeSpan.postValue(lastVideoTime)
            // Target 0 selects the newest hour.
            filterListForHour(0)
    }



    private fun processAlarmEvents(events : List<String>){
            // cameraPair and eventFilterList are rebuilt for each list. There is one event sublist
            // per camera input number, newest event first.
            cameraPair.clear()
            eventFilterList.clear()
            for (i in videoClient!!.camera_input_names.indices) {
                cameraPair.add(Pair(videoClient!!.camera_input_numbers[i].toByte().toInt(), videoClient!!.camera_input_names[i]))
            }
            val intList = mutableListOf<AlarmEvent>()
            events.filter { it.isNotBlank() }.forEach { item ->
                intList.add(
                    AlarmEvent().apply {
                        AlarmEventsHelper(this).parseEventData(
                            item
                        )
                    }
                )
            }
            // All events are sorted newest first before being split per camera, so each sublist
            // keeps that order.
            if (intList.size > 1) {
                intList.sortByDescending { it.dateTime }
            }
            videoClient!!.camera_input_numbers.forEach { camByte ->
                eventFilterList.add((intList.filter { it.sources[0].toInt() == camByte.toByte().toInt() }))
            }
            eventList.postValue(intList)
    }




    //GPS
    val targetEncoder : LatLng? get(){
        // Looks up encoderId in the last posted GPS list and returns null when it is absent.
        gpsList.value?.forEach {
            if (it.first == encoderId){
                return LatLng(it.second.lat, it.second.lng)
            }
        }
        return null
    }



    private fun processGPSList(){
        val listForSend = mutableListOf<MapEncoderItem>()
        // Builds one map item per known encoder; gotGPS and gpsString are set only for encoders
        // that have reported a position.
        backingEncoderList.forEach { item ->
            val newItem = MapEncoderItem().also {
                it.encoderId = item.streamName
            }
            val found = backingGPSList.find { it.first == item.streamName }
            if (found != null){
                newItem.gotGPS = true
                newItem.gpsString = processGPSCoordinates(found.second.lat.toNormalString(),found.second.lng.toNormalString())
            }
            listForSend.add(newItem)
        }
        gpsEncoderList.postValue(listForSend)
    }


    private fun processGPSCoordinates(lat : String, lng : String) : String{
        var modLat = ""
        var modLng = ""
        // Truncates to four decimals without rounding: "51.1234567" and "-0.12" give "51.1234 ,
        // -0.12". Each string must contain a dot.
        val latSplit = lat.split(".")
        modLat = if (latSplit[1].length > 4){
            "${latSplit[0]}.${latSplit[1].substring(0,4)}"
        }else{
            lat
        }
        modLat += " , "

        val lngSplit = lng.split(".")
        modLng = if (lngSplit[1].length > 4){
            "${lngSplit[0]}.${lngSplit[1].substring(0,4)}"
        }else{
            lng
        }

        return modLat+modLng

    }



    internal fun ptzSendZoom(inOut : Boolean){
        // The zoom command runs on a new thread that holds this ViewModel.
        Thread(ViewerViewModelPtzSendZoomAction(inOut, this)).start()

    }


    fun ptzSendCommand(id: Int, speedX: Int, speedY : Int){
        // The PTZ command and its speeds are handled on a new thread.
        Thread(ViewerViewModelPtzSendCommandAction(id, this, speedX, speedY)).start()

    }


    fun clearEncoderData(){
        cameraList.postValue(listOf())
        cameraFilterList.clear()
        cameraPair.clear()
        auxNums.clear()
        auxiliariesList.postValue(listOf())
        auxNums.clear()
        profileList.clear()
        fileList.postValue(listOf())
        filteredFileList.clear()
        timeSpan.postValue(0)
        eventList.postValue(listOf())
        eventFilterList.clear()
        isMobile.postValue(false)
        // With encoderId blank, startStream keeps retrying until a new encoder is chosen.
        encoderId = ""
    }

    fun clearGPS(){
        // Clears both GPS LiveData values and the backing positions.
        gpsEncoderList.postValue(listOf())
        gpsList.postValue(listOf())
        backingGPSList.clear()
    }


    //CALLBACKS

    override fun socketEventHandler(socket_event: SocketEvents, value: String) {
        // Only connection failures and data errors are forwarded; every other socket event is
        // ignored.
        when(socket_event){
            SocketEvents.connection_failed -> connectionEvent.postValue(ConnectionEvents.SocketError)
            SocketEvents.data_error -> {
                gotErrorMessage.postValue(value)
                connectionEvent.postValue(ConnectionEvents.ConnectionFailed)
            }
            else -> { /*Not used now*/ }
        }
    }

    override fun receivedErrorMessageHandler(error_number: Int, error_string: String) {
        gotErrorMessage.postValue(error_string)
    }

    override fun receivedMobileConfigurationMessage(configuration: String) {
        processSettings(configuration)
    }


    override fun receivedStreamNamesHandler(
        encoderList: List<StreamListItem>,
        login: Boolean
    ) {
        // Stream lists are handled only when the login flag is set and no video client exists; the
        // credentials used are then stored in the current slot.
        if (videoClient?.isVideo != true) {
            if (login){
                connectionEvent.postValue(ConnectionEvents.Connected)
                viewerServerList[currentServer.value ?: 0].login = savedUser
                viewerServerList[currentServer.value ?: 0].password = savedPass
                loadEncoderList(encoderList)
                firstLogin.postValue(false)
            }
        }
    }


    override fun receivedWaitingMessage() {
        waitingForSource.postValue(true)
    }

    override fun receivedVideoStreamInfoMsgHandler(width: Int, height: Int, interval: Int) {
        // Kept until the next init data configures the decoder with them.
        videoWidth = width
        videoHeight = height
        videoInterval = interval
    }

    override fun receivedVideoInitDataHandler(codec_init_data: List<ByteArray>) {
        // The codec is chosen by the number of init buffers: 2 (SPS, PPS) means H264 and 3 (VPS,
        // SPS, PPS) means H265. Any other count keeps the previous format.
        when (codec_init_data.size) {
            2 -> {
                codecName.postValue("H264")
                encodingFormat = "H264"
            }
            3 -> {
                codecName.postValue("H265")
                encodingFormat = "H265"
            }
        }
        processInitData(codec_init_data)
        waitingForSource.postValue(false)
        startTime = System.currentTimeMillis()
        // Marks that any later init data must recreate the codec helper.
        restart = true
    }

    override fun receivedVideoDataHandler(timestamp: Long, data: ByteArray) {
        // Every frame's size is recorded; the bandwidth is computed when at least 500 ms have
        // passed and there are two or more samples.
        timeList.add(Pair(timestamp, data.size))
        codecHelper.feedInNALData(data, timestamp, true,false)
        if (System.currentTimeMillis() - startTime >= 500) {
            startTime = System.currentTimeMillis()
            if (timeList.size > 1) calculateBandwidth()
        }
    }

    override fun receivedAudioStreamInfoMsgHandler(amr_mode: Int) {
        audioMode = amr_mode
        // Modes 10 and 11 select Opus; the decoder is created once and not set up again while
        // stopStream has it in manual mode.
        if (amr_mode in 10..11){
            isOpus = true
            if (!this::opusDecoder.isInitialized){
                opusDecoder = OpusAudio()
            }
            if (opusDecoder.manual) return
            opusDecoder.setupOpus(audioMode)
            opusDecoder.startDecode()
        }else{
            isOpus = false
        }

    }

    override fun receivedAudioDataHandler(timestamp: Long, data: ByteArray) {
        if (isOpus){
            // Opus data is dropped while the decoder is in manual mode; any other audio goes to
            // audioHelper.
            if (!opusDecoder.manual)opusDecoder.processData(data)
        }else{
            audioHelper.processAudioData(data)
        }
    }


    override fun receivedCameraCapabilities(cameraNames: List<String>) {
        cameraList.postValue(cameraNames)
        checkRecStatus()
    }

    override fun receivedProfileCapabilities(profileNames: List<String>) {
        profileList.clear()
        profileList.addAll(profileNames)
        // A profile list also marks PTZ controls as available.
        ptzCapabilities.postValue(true)
    }

    override fun receivedAuxiliariesMessage(aux: List<String>, nums: List<Byte>) {
        auxiliariesList.postValue(aux)
        if (infoAuxList.isNotEmpty()){
            infoAuxList.clear()
        }
        for (a in aux.indices){
            // Every auxiliary output starts in the off state.
            infoAuxList.add(Pair(a,false))
        }
        if (auxNums.isNotEmpty()){
            auxNums.clear()
        }
        auxNums.addAll(nums)
    }

    override fun receivedPTTInitMsgHandler(codec: Byte) {
        // Only codec 0 creates and starts the recorder; other codecs leave recordAudioHelper
        // unchanged.
        if (codec == 0.toByte()){
            recordAudioHelper = RecordAudioHelper(this)
            recordAudioHelper.recordAudio()
        }

    }

    override fun receivedPTTDataHandler(data: ByteArray) {
        // Requires recordAudioHelper from a PTT init with codec 0.
        recordAudioHelper.processSpeexData(data)
    }

    fun receivedAudio(encodedData: ByteArray) {
        // Audio from the recorder is sent only while the last PTT status is 0; while no status has
        // been received, nothing is sent.
        if (pttStatus.value != null){
            if (pttStatus.value == 0.toByte()){
                            videoClient?.zenveria_Send_PTT_Data(encodedData)
                        }
        }
    }

    override fun receivedPTTStatusHandler(ptt_status: Byte) {
        pttStatus.postValue(ptt_status)
    }

    override fun receivedGPSMessageHandler(stream: String, gpsStatus: GPSStatus) {
        val found = backingGPSList.find { it.first == stream }
        if (found != null){
            // An unchanged position is ignored, and a changed one moves the stream to the end of
            // the list.
            if (found.second.lat == gpsStatus.lat && found.second.lng == gpsStatus.lng){
                return
            }else{
                backingGPSList.remove(found)
            }
        }
        backingGPSList.add(Pair(stream,gpsStatus))
        // The backing list itself is posted, so later changes to it show through the LiveData
        // value.
        gpsList.postValue(backingGPSList)
        processGPSList()
    }

    override fun receivedAlarmEventsMessageHandler(alarm_events: List<String>) {
        processAlarmEvents(alarm_events)
    }

    override fun receivedPlaybackFileListMessageHandler(fileList: List<String>) {
        // An empty list clears the shown files but leaves filteredFileList and the camera sublists
        // as they were.
        if (fileList.isNullOrEmpty()){
            this.fileList.postValue(listOf())
        }else{
            processVideoFileList(fileList)
        }

    }

    override fun receivedPTZLockStatus(status: Byte) {
        //NOT USED
    }

    override fun receivedEncoderType(type: EncoderTypeEnum) {
        // Only the Mobile encoder type sets the flag; every other type clears it.
        when(type){
            EncoderTypeEnum.Mobile -> isMobile.postValue(true)
            else -> isMobile.postValue(false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the audio helper's resources when the ViewModel is cleared.
        audioHelper.clear()
    }

}
