/*
 * Hosts an Egret native game runtime and acts as the Android side of a string message channel with
 * the game's JavaScript. onCreate configures and initializes the runtime, registers the message
 * handlers, shows a splash image, installs the download singleton, clears old update packages and
 * sets up TapTap login and anti-addiction. Game messages arrive at the "sendToNative" handler and
 * trigger APK updates, hotfix zip downloads, network checks, splash control, login and logout.
 * Replies go back through "sendToJS" as Base64 strings. Downloads are tracked in two static maps
 * keyed by file name, and the status field of each ItemInfo is what download() advances as a
 * start, pause and resume toggle.
 */
package com.galnelio.landofcubes;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import cn.leancloud.LCObject;

import com.galnelio.landofcubes.thirdpartauth.TapAuth;
import com.galnelio.landofcubes.utils.AppUtils;
import com.galnelio.landofcubes.utils.NetworkUtils;
import com.galnelio.landofcubes.utils.SmallUtils;
import com.galnelio.landofcubes.utils.download.ItemInfo;
import com.galnelio.landofcubes.utils.download.MyDownloadListener4WithSpeed;
import com.galnelio.landofcubes.utils.download.OkDownloadUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.net.Api;
import com.tds.common.entities.TapConfig;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {

    private final String TAG = "EgretNative";
    private EgretNativeAndroid mNativeAndroid;
    /**
     * Update APK source for devices whose first supported ABI is not "x86"; newVersion picks
     * between this and the x86 URL.
     */
    private final String arm_down_apk_url = "http://downloads.example:11447/landofcubes/release.apk";
    private final String x86_down_apk_url = "http://downloads.example:11447/landofcubes/release_x86.apk";
    /**
     * Base URL for hotfix archives; hotFix appends "<name>.zip" to it.
     */
    private final String zipUrl = "http://downloads.example:11447/landofcubes/";
    /**
     * Key under which the APK's ItemInfo and DownloadTask are stored, and the file name it is
     * saved as; every check that separates the APK from hotfix archives compares against this key.
     */
    public static final String PKG_NAME = "release.apk";
    /**
     * Download tasks keyed by file name; static so they outlive a recreated activity, and reused
     * by download() so a paused task resumes instead of being rebuilt.
     */
    public static final HashMap<String, DownloadTask> taskMap = new HashMap<String, DownloadTask>();
    /**
     * Download items keyed by file name in insertion order, so downloadHotfixZip walks archives in
     * the order they were first requested; the APK entry lives here too and is skipped by its key.
     */
    public static final LinkedHashMap<String, ItemInfo> itemInfoMap = new LinkedHashMap<String, ItemInfo>();
    /**
     * Last hotfix message split on commas; element 0 is the "Hotfix" tag itself.
     */
    private String[] hotfixFiles;
    /**
     * Requested once at startup on API 23 and above; only index 0 is checked.
     */
    private static final String[]permissions={
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Root directory for downloaded files, set from getFileRoot in onCreate; the pkg and hotfix
     * folders and the game cache path are all built under it.
     */
    private String preloadPath = "";
    /**
     * URL the runtime is initialized with; getFileDirByUrl also derives the cache folder name from
     * its first 19 characters.
     */
    private static final String gameUrl = "http://landofcubes/index.html";
    private int channel = 0;
    /**
     * Static guard so OkDownload's process-wide singleton is installed only once, even when the
     * activity is created again in the same process.
     */
    private static boolean okDownloadInstalled = false;
    public MainActivity(){

        super();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The GL ES check comes before any config or initialize call; on failure the activity
        // stays blank after the toast.
        mNativeAndroid = new EgretNativeAndroid(this);

        if (!mNativeAndroid.checkGlEsVersion()) {

            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        // Config fields are read by initialize, so all of them, including preloadPath, must be set
        // before it runs.
        mNativeAndroid.config.showFPS = false;
        mNativeAndroid.config.fpsLogTime = 30;
        mNativeAndroid.config.disableNativeRender = false;
        mNativeAndroid.config.clearCache = false;
        mNativeAndroid.config.loadingTimeout = 0;
        mNativeAndroid.config.immersiveMode = true;  //是否沉浸屏幕

        mNativeAndroid.config.useCutout = true;//开启刘海屏显示

        // preloadPath is resolved first because clearOldPkg, hotFix and the download listeners all
        // build paths from it.
        preloadPath = getFileRoot(this);

        Log.i(TAG, preloadPath);

        mNativeAndroid.config.preloadPath = getFileRoot(this);

        // Handlers are registered before initialize so they are in place when the game starts
        // sending messages.
        setExternalInterfaces();

        if (mNativeAndroid != null && !mNativeAndroid.initialize(gameUrl)) {

            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // Runtime storage permission exists only from API 23; the result is not waited for, so
        // startup continues either way.
        if(Build.VERSION.SDK_INT>=23){
            if(this.checkSelfPermission(permissions[0])!=PackageManager.PERMISSION_GRANTED){
                requestPermissions(permissions,111);
            }
        }
        if (mNativeAndroid != null) {

            setContentView(mNativeAndroid.getRootFrameLayout());

            SmallUtils.init(getApplication());

            if (!okDownloadInstalled) {
                OkDownload.setSingletonInstance(OkDownloadUtils.buildOkDownload(this));
                okDownloadInstalled = true;
            }

            // Removes any APK left in the pkg folder by an earlier update before a new one can be
            // downloaded.
            clearOldPkg();

            startGame(); // 启动闪屏
            // TapBootstrap is initialized with the client id, token and server URL from string
            // resources, only while mTdsConfig is still null.
            if(mTdsConfig==null){
                mTdsConfig = new TapConfig.Builder()
                        .withAppContext(getApplicationContext())
                        .withClientId(getResources().getString(R.string.taptap_client_id))
                        .withClientToken(getResources().getString(R.string.taptap_client_token))
                        .withRegionType(1)
                        .withServerUrl(getResources().getString(R.string.taptap_server_url))
                        .build();

                TapBootstrap.init(this, mTdsConfig);
            }
            if (mTapAntiAddictionconfig == null) {

                // Enables payment and online-time limits and hides the switch-account option, then
                // registers the anti-addiction callback through taptapAntiAddiction.
                mTapAntiAddictionconfig = new AntiAddictionFunctionConfig.Builder()
                        .enablePaymentLimit(true)
                        .enableOnLineTimeLimit(true)
                        .showSwitchAccount(false)
                        .build();
                taptapAntiAddiction();
            }
            MultiDex.install(this);

        } else {

            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Splash logo laid over the runtime view; created on the first startGame call and only toggled
     * in visibility afterwards.
     */
    ImageView image;
    LinearLayout.LayoutParams params;
    /**
     * Shows the splash logo: the first call builds a full-screen black-backed ImageView and adds
     * it on top of the runtime root view, and later calls, such as on a "StartGame" message, just
     * make it visible again.
     */
    public void startGame(){

        if(params == null){
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if(image == null){
            params.gravity = (Gravity.START | Gravity.FILL);
            image = new ImageView(this);
            image.setImageResource(R.drawable.logo);
            image.setBackgroundColor(Color.BLACK);
            this.addContentView(image, params);

        }else{

            image.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the splash on "StartEnd"; expects image to have been created by the startGame call in
     * onCreate.
     */
    public void gameStartEnd(){

        image.setVisibility(View.GONE);
    }

    private void setExternalInterfaces() {

        // 监听发送给Native的消息
        mNativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {

            // Each message is tested against every command in turn with separate if statements, so
            // only exact or prefix matches act, and empty or blank messages are dropped at once.
            // Replies use NO_WRAP so the Base64 text carries no line breaks.
            @Override
            public void callback(final String message) {

                if(message == null || message.trim().equals("")) {

                    return;
                }

                if (message.equals("NewVersion")) {
                    newVersion();
                }

                // A message starting with "Hotfix" carries archive names after commas;
                // "Hotfix,ui,map" queues ui.zip and map.zip.
                if(message.indexOf("Hotfix") == 0){

                    hotFix(hotfixFiles = message.split(","));
                }

                // Answers NETWORK_UNABLE when offline, NETWORK_DOWNLOADING when the APK or any
                // hotfix task is running, otherwise NETWORK_IDLE.
                if(message.equals("ChkNetWork")){

                    if(isNetworkConnected()){

                        if(!isApkDownloading() && !isHotfixDownloading()){

                            mNativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("NETWORK_IDLE".getBytes(), Base64.NO_WRAP));
                        }
                        else{

                            mNativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("NETWORK_DOWNLOADING".getBytes(), Base64.NO_WRAP));
                        }
                    }
                    else{

                        mNativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("NETWORK_UNABLE".getBytes(), Base64.NO_WRAP));
                    }
                }

                if(message.equals("StartGame")){

                    startGame();
                }

                if(message.equals("StartEnd")){

                    gameStartEnd();
                    tapTapRenewNickname();
                }

                // exitGame stops the runtime, then System.exit ends the whole process, so nothing
                // after this runs.
                if(message.equals("ExitGame")){

                    mNativeAndroid.exitGame();

                    System.exit(0);
                }
                if (message.equals("ReqInstallPermission")) {

                    reqInstallPermission();
                }
                //点击TapTap按钮的消息
                if (message.equals("TapTap")) {
                    // channel is set to 11, the same value the SignStatus and Signout messages use
                    // for TapTap.
                    channel=11;
                    taptapSignIn();
                }
                //查询登录状态消息
                if(message.indexOf("SignStatus|") == 0){
                    // "SignStatus|11" splits into two parts; any other part count is ignored, and
                    // a non-numeric type makes parseInt throw inside the callback.
                    String[] strArr = message.split("\\|");
                    if(strArr.length == 2){
                        String type = strArr[1];
                        int itype = Integer.parseInt(type);
                        //TapTap
                        if(itype == 11){
                            // chkTapSignStatus uses mTapAuth directly, so it is created here first
                            // if no earlier sign-in or sign-out did so.
                            if (mTapAuth == null) {
                                mTapAuth = new TapAuth(MainActivity.this, mNativeAndroid,mTapAntiAddictionconfig);
                            }
                            chkTapSignStatus();
                        }
                    }
                }
                //登出消息
                if(message.indexOf("Signout|") == 0){
                    String[] strArr = message.split("\\|");
                    if(strArr.length == 2){
                        String type = strArr[1];
                        int itype = Integer.parseInt(type);
                        //TapTap
                        if(itype == 11){
                            taptapSignout();
                        }
                    }
                }
            }
        });

        // 监听Egret发过来的onState事件
        mNativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {

                // The three @ handlers only log runtime state and errors; nothing is sent back to
                // the game.
                Log.e(TAG, "Get @onState: " + message);
            }
        });

        // 监听Egret发过来的onError事件
        mNativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {

                Log.e(TAG, "Get @onError: " + message);
            }
        });

        // 监听Egret发过来的onJSError事件
        mNativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {

                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }
    /**
     * Created lazily by the first TapTap sign-in, sign-out or status check and reused afterwards.
     */
    TapAuth mTapAuth;
    AntiAddictionFunctionConfig mTapAntiAddictionconfig;
    TapConfig mTdsConfig;
    /**
     * Creates the TapAuth helper on first use with the activity, runtime and anti-addiction
     * config, then starts sign-in through it.
     */
    private void taptapSignIn(){
        if (mTapAuth == null) {
            mTapAuth = new TapAuth(MainActivity.this, mNativeAndroid,mTapAntiAddictionconfig);
        }
        mTapAuth.signin();
    }
    private void taptapSignout(){
        if (mTapAuth == null) {
            mTapAuth = new TapAuth(MainActivity.this, mNativeAndroid,mTapAntiAddictionconfig);
        }
        mTapAuth.userSignout();
    }
    /**
     * Reports the stored TapTap session to the game as "TAPTAP|objectId|nickname|sessionToken" and
     * starts the anti-addiction kit with the user's object id; no user, or any exception, yields
     * "SIGNOUT" instead. Requires mTapAuth to be non-null, which the SignStatus handler ensures.
     */
    private void chkTapSignStatus(){
        try{
            TDSUser user = mTapAuth.chkStatus();
            if(user!=null){
                String token = "TAPTAP"+"|"+user.getObjectId()+"|"+user.getString("nickname")+"|"+user.getSessionToken();
                mNativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString(token.getBytes(), Base64.NO_WRAP));
                AntiAddictionUIKit.startup(this, true, user.getObjectId());
            }else{
                mNativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("SIGNOUT".getBytes(), Base64.NO_WRAP));
            }
        }catch (Exception e){
            mNativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("SIGNOUT".getBytes(), Base64.NO_WRAP));
        }
    }
    /**
     * Registers the anti-addiction kit. In its callback, code 500 starts play-time tracking and
     * sends the same TAPTAP token or SIGNOUT as chkTapSignStatus, while any other code signs the
     * user out and sends "ANTIADDICTION".
     */
    private void taptapAntiAddiction(){
        AntiAddictionUIKit.init(this, getResources().getString(R.string.taptap_client_id), mTapAntiAddictionconfig, new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> extra) {
                if (code == 500){
                    AntiAddictionUIKit.enterGame();//游戏进行时间监听开始
                    TDSUser user = mTapAuth.chkStatus();
                    if(user!=null){
                        String token = "TAPTAP"+"|"+user.getObjectId()+"|"+user.getString("nickname")+"|"+user.getSessionToken();
                        mNativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString(token.getBytes(), Base64.NO_WRAP));
                    }else{
                        mNativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("SIGNOUT".getBytes(), Base64.NO_WRAP));
                    }
                }else{
                    mTapAuth.userSignout();
                    mNativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("ANTIADDICTION".getBytes(), Base64.NO_WRAP));
                }

            }
        });
    }

    //游戏进入后，刷新用户昵称
    public void tapTapRenewNickname(){
        // Fetches the TapTap profile for the current token; when its name differs from the stored
        // "nickname" field, the new name is written and saved in the background. Save results and
        // fetch errors are ignored, so the game is never told of either.
        TapLoginHelper.fetchProfileForCurrentAccessToken(new Api.ApiCallback<Profile>() {
            @Override
            public void onSuccess(Profile data) {
                TDSUser currentUser = TDSUser.currentUser();
                String name = currentUser.getString("nickname");
                if(!name.equals(data.getName())){
                    currentUser.put("nickname", data.getName());
                    currentUser.saveInBackground().subscribe(new Observer<LCObject>() {
                        public void onSubscribe(Disposable disposable) {
                        }
                        public void onNext(LCObject savedUser) {
                        }
                        public void onError(Throwable throwable) {
                        }
                        public void onComplete() {}
                    });
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Starts or toggles the APK download. The ItemInfo is reused if one exists, so a repeated
     * "NewVersion" passes through download() again and pauses a running download or resumes a
     * paused one. Without install permission the game gets "NOINSTALLPERMISSION" and nothing is
     * queued.
     */
    public void newVersion() {

        if(chkInstallPermission()){

            ItemInfo info = null;

            if (itemInfoMap.get(PKG_NAME) != null) {

                info = itemInfoMap.get(PKG_NAME);
            }
            else {
                //判断是哪个版本，是x86模拟器还是手机
                String abi = Build.SUPPORTED_ABIS[0];
                // Only the first, preferred ABI decides: "x86" gets the x86 package and every
                // other ABI, including x86_64, gets the ARM one. Both save into preloadPath/pkg/.
                if(abi.equals("x86")){
                    info = new ItemInfo(x86_down_apk_url, preloadPath + "/pkg/", PKG_NAME);
                }else{
                    info = new ItemInfo(arm_down_apk_url, preloadPath + "/pkg/", PKG_NAME);
                }
                itemInfoMap.put(PKG_NAME, info);
            }
            download(info);
        } else{

            // 通知JS没有安装权限
            mNativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("NOINSTALLPERMISSION".getBytes(), Base64.NO_WRAP));
        }
    }

    /**
     * From API 26 the app needs its own unknown-sources grant to install an APK; older versions
     * have no such per-app check, so true is returned.
     */
    private boolean chkInstallPermission(){

        if (Build.VERSION.SDK_INT >= 26) {

            return getPackageManager().canRequestPackageInstalls();
        }

        return true;
    }

    /**
     * Opens the system screen where the user can allow installs from this app; below API 26
     * nothing happens. The result reaches onActivityResult, which only calls super, so the game
     * must send "NewVersion" again afterwards.
     */
    private void reqInstallPermission(){

        if(Build.VERSION.SDK_INT >= 26){

            Uri packageURI = Uri.parse("package:" + AppUtils.getAppPackageName());

            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);

            startActivityForResult(intent, 10086);
        }
    }

    // 是否正在下载APK包
    private boolean isApkDownloading(){

        // True only when an APK task exists and OkDownload reports it RUNNING; a paused or
        // finished task counts as idle.
        return taskMap.get(PKG_NAME) != null && StatusUtil.getStatus(taskMap.get(PKG_NAME)) == StatusUtil.Status.RUNNING;
    }

    /**
     * Deletes each entry directly inside preloadPath/pkg/ at startup; a missing folder is only
     * logged. listFiles can return null on an I/O error, and the catch absorbs the resulting
     * NullPointerException.
     */
    private void clearOldPkg(){

        File pkgDir = new File(preloadPath + "/pkg/");

        if (pkgDir.exists() && pkgDir.isDirectory()) {

            try {

                File[] files = pkgDir.listFiles();

                for (File file : files) {

                    if(file.exists()){

                        file.delete();
                    }
                }

            }
            catch (NullPointerException e) {

                e.printStackTrace();
            }
        }
        else{

            Log.i(TAG, "pkg path not exist");
        }
    }

    /**
     * Queues hotfix archives named in a "Hotfix,..." message; files[0] is the tag, so a message
     * with no names only prepares the folders.
     */
    private void hotFix(String[] files){

        if(files != null && files.length > 0){

            String hotFixPath = preloadPath + "/hotfix/";

            File hotFixDir = new File(hotFixPath);

            if(hotFixDir.exists()){

                hotFixDir.delete();
            }

            // mkdirs runs whenever the folder is missing after the delete attempt, so downloads
            // always have a target directory.
            if (!hotFixDir.exists()) {

                hotFixDir.mkdirs();
            }

            // A .nomedia file at the root tells Android media scanners to skip the downloaded
            // files.
            File nomedia = new File(preloadPath + "/.nomedia");

            if(!nomedia.exists()){

                try {
                    nomedia.createNewFile();
                }
                catch (IOException e) {

                    e.printStackTrace();
                }
            }

            // Names already in itemInfoMap are not replaced, so their status carries over into
            // downloadHotfixZip.
            for (int i = 1; i < files.length; i++) {

                String zipFileName = files[i] + ".zip";

                if(itemInfoMap.get(zipFileName) == null){

                    itemInfoMap.put(zipFileName, new ItemInfo(zipUrl + zipFileName, hotFixPath, zipFileName));
                }
            }

            downloadHotfixZip();
        }
    }

    /**
     * Sends every hotfix item not at status 1 through download(): status 0 starts, 2 resumes and 3
     * hands the finished archive to dealHotfix. The APK entry is skipped by key.
     */
    private void downloadHotfixZip(){

        Set<Map.Entry<String, ItemInfo>> entrySet = itemInfoMap.entrySet();

        for (Map.Entry<String, ItemInfo> entry : entrySet) {

            if (!entry.getKey().equals(PKG_NAME) && entry.getValue().status != 1) {
                download(entry.getValue());
            }
        }
    }

    /**
     * True when any task other than the APK is RUNNING; used with isApkDownloading to answer
     * ChkNetWork.
     */
    private boolean isHotfixDownloading(){

        Set<Map.Entry<String, DownloadTask>> entrySet = taskMap.entrySet();

        for (Map.Entry<String, DownloadTask> entry : entrySet) {

            if(StatusUtil.getStatus(entry.getValue()) == StatusUtil.Status.RUNNING && !entry.getKey().equals(PKG_NAME)){

                return true;
            }
        }

        return false;
    }

    // 开始下载 暂停下载 继续下载  安装apk
    private void download(ItemInfo info){

        // Status steps: 0 creates or reuses the task, enqueues it and moves to 1; 1 cancels it and
        // moves to 2; 2 enqueues the same task again and returns to 1; 3 processes the saved file,
        // as an APK when the key is PKG_NAME and as a hotfix archive otherwise. A null info is
        // only logged.
        DownloadTask task = null;

        if (info != null) {

            task = taskMap.get(info.pkgName);

            if (info.status == 0) {
                if (task == null) {
                    task = OkDownloadUtils.createDownloadTask(info);
                    taskMap.put(info.pkgName, task);
                }
                // The listener receives the activity, the item, the runtime and the cache folder
                // preloadPath/http/landofcubes/ built from getFileDirByUrl.
                task.enqueue(new MyDownloadListener4WithSpeed(MainActivity.this, info, mNativeAndroid, preloadPath + "/" + getFileDirByUrl()));
                info.status = 1;
            }
            else if (info.status == 1) {
                if (task != null) {
                    task.cancel();
                }
                info.status = 2;
            }
            else if (info.status == 2) {
                if (task != null) {
                    task.enqueue(new MyDownloadListener4WithSpeed(MainActivity.this, info, mNativeAndroid, preloadPath + "/" + getFileDirByUrl()));
                }
                info.status = 1;
            }
            else if (info.status == 3) {

                if(info.pkgName.equals(PKG_NAME)){
                    OkDownloadUtils.dealAppDownload(MainActivity.this, mNativeAndroid, info, preloadPath + "/" + getFileDirByUrl());
                }
                else{

                    OkDownloadUtils.dealHotfix(MainActivity.this, mNativeAndroid, info.savePath, preloadPath + "/" + getFileDirByUrl());
                }
            }
        }
        else {
            Log.e(TAG, "item info is null");
        }
    }

    private boolean isNetworkConnected() {

        return NetworkUtils.isConnected();
    }

    private static String getFileDirByUrl(){

        String httpUrl = gameUrl.substring(0, 19);

        return httpUrl.replaceFirst("://", "/").replace(":", "#0A");
    }

    /**
     * Relaunches the app: the launch intent is scheduled one second ahead through AlarmManager as
     * a one-shot PendingIntent, then the process exits so the alarm starts a fresh one.
     */
    private void restartApp() {

        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());

        PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);

        System.exit(0);
    }

    /**
     * Prefers the app's external files directory when storage is mounted and the directory is
     * available, falling back to internal files so the result is never empty.
     */
    private String getFileRoot(Context context) {

        String path = "";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File external = context.getExternalFilesDir(null);
            if (external != null) {

                path = external.getAbsolutePath();
            }
        }
        if (TextUtils.isEmpty(path)) {

            path = context.getFilesDir().getAbsolutePath();
        }

        return path;
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // The runtime is paused and resumed together with the activity so it follows the
        // activity's visibility.
        mNativeAndroid.pause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        mNativeAndroid.resume();

        // Tells the game the app returned to the foreground, which also happens after the
        // install-permission screen closes.
        mNativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("APP_RESUME".getBytes(), Base64.NO_WRAP));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back lets the runtime exit the game, then super still handles the key, which by default
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            mNativeAndroid.exitGame();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * The storage permission result is not acted on; only super runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
