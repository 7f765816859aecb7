/*
 * Serial console page for a device reached through a Bluetooth connection or SerialManager: it
 * shows incoming text, sends typed commands and uploads a firmware file. Incoming data arrives as
 * DataInputEvent on the app event bus and is appended to the console unless paused; typed text
 * leaves as SendCommandEvent. An upload is a small state machine: the update button sets
 * updateState to 1, posts the enter-update command and arms a 5s timer, and the next text holding
 * the device's send prompt triggers reading the file, building a header and writing both. The file
 * comes from a document picker, is resolved to a path and persisted in AppPrefs.
 */
package com.quabetia.gboxtools.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.BluetoothConnection;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.DataInputEvent;
import com.quabetia.gboxtools.event.SendCommandEvent;
import com.quabetia.gboxtools.prefs.AppPrefs;
import com.quabetia.gboxtools.prefs.ByteStringConverter;
import com.quabetia.gboxtools.serial.SerialManager;
import com.quabetia.gboxtools.ui.ConsoleView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment {
    @BindView(R.id.btnCmd)
    Button btnCmd;
    /**
     * Holds the whole firmware image: 262144 bytes, which is also the largest file the upload
     * accepts; it is reused for every upload.
     */
    public byte[] fileBuffer=new byte[256*1024];//256kBytes
    /**
     * 16-byte upload header: bytes 0 to 4 hold "$head", 5 to 8 the file length low byte first, 9
     * the XOR checksum and 15 '*'; bytes 10 to 14 are never written.
     */
    public byte[]commandBuffer=new byte[16];//指令组包
    //固件升级状态：0：空闲，1：等待发送文件。
    public volatile int updateState=0;
    private final Handler mainHandler=new Handler();
    @BindView(R.id.btnPause)
    Button btnPause;
    /**
     * When true, incoming data is dropped from the display, not buffered for later.
     */
    boolean paused=false;
    @BindView(R.id.btnClear)
    Button btnClear;
    @BindView(R.id.btnHexadecimal)
    Button btnHexadecimal;
    /**
     * Affects only data arriving after the toggle; text already shown is not converted.
     */
    boolean hexMode=false;
    @BindView(R.id.btn_update)//固件升级
            Button btn_update;
    @BindView(R.id.etMultDebug)
    ConsoleView etMultDebug;
    private Activity activity;
    private View rootView;
    @BindView(R.id.cb_update)
    CheckBox cb_update;
    @BindView(R.id.cb_crlf)//自动发送换行符
            CheckBox cb_crlf;
    @BindView(R.id.llUpdate)
    LinearLayout llUpdate;
    @BindView(R.id.btnSend1)
    Button btnSend1;
    @BindView(R.id.btn_pickFile)
    Button btn_pickFile;
    @BindView(R.id.etMessage)
    EditText etMessage;
    @BindView(R.id.llNoSend)
    LinearLayout llNoSend;
    Unbinder unbinder;
    private TextView tvFile;
    /**
     * Used for upload writes when App.connectType is 1, otherwise SerialManager carries them; it
     * is never assigned in this class, so it must be set from outside before an upload over it.
     */
    public  BluetoothConnection connection;//蓝牙连接
    private String pendingText = "";
    /**
     * The one-shot upload timeout; each update click cancels the old one and arms a new one.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created while the fragment is constructed, so its messages run on that thread's looper; the
     * TimerTask uses it to move the timeout toast off the Timer thread.
     */
    private Handler timeoutHandler=new UpdateTimeoutHandler();
    /**
     * Static, so the last value written by setMenuVisibility is shared by every instance of this
     * fragment.
     */
    private static boolean menuVisible = false;
    /**
     * Resolves a picked Uri in two stages: document Uris are first rewritten into a provider table
     * plus an _id selection, then content Uris are queried for their DATA column and file Uris
     * give their own path. filePath is only set in the external-storage branch, which returns at
     * once, so reaching the end means null.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String filePath = null;
        String selection = null;
        String[] selectionArgs = null;
        // 判断版本是否在4.4以上
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // 判断是否是 ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // For a docId of "primary:Download/fw.bin", split[1] is "Download/fw.bin", giving
                // the external storage root plus "/Download/fw.bin"; the volume name before the
                // colon is dropped.
                String[] split = docId.split(":");
                filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                return filePath;
            }
            // 判断是否是 DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // Newer versions give "raw:" followed by the path, or "msf:" followed by a media id;
                // any other id must parse as a long.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                } else if (id.startsWith("msf:")) {
                    uri = MediaStore.Files.getContentUri("external");
                    selection = "_id=?";
                    selectionArgs = new String[]{id.substring(4)};
                } else {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                }
            }
            // 判断是否是 MediaProvider
            else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                // For "image:42" the type picks the images table and "42" becomes the _id
                // argument; a type other than the three leaves uri as the document Uri while still
                // applying the _id selection.
                String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 判断是否是 Google 相册的图片
            if (isGooglePhotosUri(uri)) {
                // For these Uris the last path segment is returned as the path, without any query.
                return uri.getLastPathSegment();
            }

            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            // Any exception here, including a null cursor or a missing DATA column, is swallowed
            // and the method falls through to return null.
            try {
                // For content Uris that were not document Uris, selection and selectionArgs are
                // still null, so the query reads the Uri itself.
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(columnIndex);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries the path.
            return uri.getPath();
        }
        return filePath;
    }
    /**
     * ExternalStorageProvider
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * DownloadsProvider
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * MediaProvider
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Google Photos
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
    /**
     * 根据升级/手动，选择不同的发送界面
     */
    private void updateSendLayout(boolean state) {
        // true shows only the upload panel; false shows the manual send row and the CR/LF
        // checkbox.
        if(state){
            llNoSend.setVisibility(View.GONE);
            cb_crlf.setVisibility(View.GONE);
            llUpdate.setVisibility(View.VISIBLE);
        }else {
            llNoSend.setVisibility(View.VISIBLE);
            cb_crlf.setVisibility(View.VISIBLE);
            llUpdate.setVisibility(View.GONE);
        }
    }



    /**
     * Labels in cmds and strings in commands are matched by index, so the two arrays must keep the
     * same order and length. A choice only fills etMessage with the command plus "\r\n"; sending
     * still needs btnSend1, which adds another "\r\n" when cb_crlf is checked.
     */
    private void showCommandDialog(){
        final String[] cmds= new String[]{
                getString(R.string.cmd_reset_dev),
                getString(R.string.cmd_poweroff_dev),
                getString(R.string.cmd_get_sn),
                getString(R.string.cmd_get_bt_version),
                getString(R.string.cmd_restore_factory),
                getString(R.string.cmd_dev_enter_update),
                getString(R.string.cmd_gnss_enter_update)
        };
        final String[] commands={"AT+DEVICE=SW_RESET","AT+POWEROFF=SET","AT+DEVICESN=GET","AT+BT_VERSION=GET","AT+RESTORE_FACTORY_PARM=SET","AT+UPDATEBIN=BT","AT+GNSSCARD=ENTER_UPDAT"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.cmd_title);
        builder.setItems(cmds, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etMessage.setText(commands[which]+"\r\n");
            }
        });
        builder.show();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the event bus subscription lives on until onDestroy.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("MessageFragment", "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MessageFragment", "onPause");
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        MessageFragment.menuVisible = menuVisible;
        if (menuVisible) {
            Log.d("MessageFragment", "visible");
        } else {
            Log.d("MessageFragment", "invisible");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MessageFragment", "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("MessageFragment", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("MessageFragment", "onStop");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("MessageFragment", "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_page2_debug, container, false);
        // Binding must happen before any bound field is used; the Unbinder is released in
        // onDestroyView.
        unbinder= ButterKnife.bind(this,rootView);
        // The guard stops a second register when the view is rebuilt, since unregister only
        // happens in onDestroy.
        if(!App.eventBus.isRegistered(this)) {
            App.eventBus.register(this);
        }

        Log.d("MessageFragment", "onCreateView");

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting here makes a still-pending timeout task find state 0 and skip its toast.
        updateState=0;
        if(App.eventBus.isRegistered(this)) {
            App.eventBus.unregister(this);
        }
        Log.d("MessageFragment", "onDestroy");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any RESULT_OK result is treated as a file pick.
        if (resultCode == Activity.RESULT_OK ) {
            //获取到文件的Uri
            Uri uri = data.getData();
            String file_path = getFilePathFromUri(activity, uri);
            // A Uri that cannot be resolved leaves the previous selection shown and stored.
            if(file_path!=null&&!file_path.isEmpty()) {
                Log.d("MessageFragment", "file_path: " + file_path
                        + "  ,length:" + file_path.length() );
                tvFile.setText(file_path);
                // Persisting lets onActivityCreated restore the choice when the view is rebuilt.
                AppPrefs.setFilePath(file_path);
            }
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViewState must run first: it sets tvFile and the checkbox states that
        // updateSendLayout and the path restore below read.
        initViewState();
        initData();
        initExtra();
        updateSendLayout(cb_update.isChecked());
        String file_path= AppPrefs.getFilePath();
        if(!file_path.isEmpty()) {
            tvFile.setText(file_path);
        }
        Log.d("MessageFragment", "onActivityCreated");
    }

    public void initData(){

    }

    private void initExtra(){

    }
    /**
     * UI事件分发
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent1(DataInputEvent event) {
        // Runs on the main thread for every DataInputEvent, so the display update and the upload
        // below both happen there.
        String data=event.data;
        Log.d("MessageFragment", "Rev:"+data.length());
        // Display depends on menuVisible, but the upload check below runs regardless.
        if(menuVisible) {
            if(hexMode){
                // Hex display converts the text's bytes, taken in the platform default charset,
                // through bytesToHex.
                data=ByteStringConverter.bytesToHex(data.getBytes());
            }
            if(!paused&&data!=null) {
                etMultDebug.append(data);
            }
        }
        // State 1 is entered only from onViewClicked_update and left after a send attempt, by the
        // 5s timeout, or in onDestroy.
        if(1==updateState){
            // The prompt is searched in event.data, not in the possibly hex-converted data, so hex
            // display does not hide it; either phrase must arrive within one event, as a phrase
            // split across two events is not matched.
            int index=event.data.indexOf("Pls send bin file");
            int index1=event.data.indexOf("wait for bin file");
            if(index>=0||index1>=0){//发现目标字符串
                // The path shown in tvFile is the one uploaded, whether it came from the picker or
                // from AppPrefs.
                File file=new File(tvFile.getText().toString());
                long len=file.length();
                if(file.exists()){
                    // Larger files and missing files only toast and leave updateState at 1, so the
                    // timer later clears it.
                    if(len<=fileBuffer.length){//升级文件限制256k以内

                        try {
                            FileInputStream fis=new FileInputStream(file);
                            int readLen;
                            byte checksum=0;
                            int offset=0;
                            // Each read fills fileBuffer from index 0 and its bytes are XORed into
                            // checksum, e.g. bytes 0x01, 0x02, 0x04 give 0x07; the loop stops at
                            // end of stream or once offset passes the buffer size.
                            readLen=fis.read(fileBuffer);
                            while (readLen>0){
                                for(int i=0;i<readLen;i++){
                                    checksum=(byte) (checksum^fileBuffer[i]);
                                }
                                offset+=readLen;
                                if(offset>fileBuffer.length){
                                    break;
                                }
                                readLen=fis.read(fileBuffer);
                            }
                            commandBuffer[0]='$';
                            commandBuffer[1]='h';
                            commandBuffer[2]='e';
                            commandBuffer[3]='a';
                            commandBuffer[4]='d';
                            // Length goes low byte first: for len 74565 (0x012345), bytes 5 to 8
                            // are 0x45, 0x23, 0x01, 0x00.
                            commandBuffer[5]=(byte)(len&0xFF);
                            commandBuffer[6]=(byte)((len>>8)&0xFF);
                            commandBuffer[7]=(byte)((len>>16)&0xFF);
                            commandBuffer[8]=(byte)((len>>24)&0xFF);
                            commandBuffer[9]=checksum;
                            commandBuffer[15]='*';


                            //先发送文件头
                            if(len>30*1024){//超过30k，分批次发送
                                // Above 30720 bytes nothing is written here, not even the header;
                                // only App.uploadLength and App.uploadState are set.
                                App.uploadLength=len;//记录长度
                                App.uploadState=1;//起始批次
                            }else {
                                // Header, then image, go out on the same channel, chosen by
                                // App.connectType: 1 uses connection, anything else SerialManager.
                                if(1==App.connectType)
                                    connection.write(commandBuffer);
                                else
                                    SerialManager.getInstance().write(commandBuffer);
                                // The copy trims the buffer to exactly len bytes; the int cast
                                // keeps the value because len is at most 262144.
                                byte[] data1 = Arrays.copyOf(fileBuffer,(int)len);
                                if(1==App.connectType)
                                    connection.write(data1);
                                else
                                    SerialManager.getInstance().write(data1);
                            }

                            fis.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(activity,"文件读写权限需要授权（设置->权限管理->对应应用->存储权限）",Toast.LENGTH_SHORT).show();

                        } catch (IOException e) {
                            Toast.makeText(activity, "其它IO异常！", Toast.LENGTH_SHORT).show();

                        }
                        // Cleared after any attempt within the size limit, even when reading
                        // failed, so a later prompt does not start a second send.
                        updateState=0;//空闲状态
                    }else {
                        Toast.makeText(activity,"文件大于256kB，无效",Toast.LENGTH_SHORT).show();

                    }


                }else {
                    Toast.makeText(activity,"文件已经不存在",Toast.LENGTH_SHORT).show();

                }

            }
        }


    }

    private void initViewState() {
        // Restores the two checkbox states saved by onViewClicked and onViewClicked2.
        boolean cmdchecked= AppPrefs.isUpdateMode();
        boolean crlfchecked= AppPrefs.isCrlfEnabled();
        cb_crlf.setChecked(crlfchecked);
        cb_update.setChecked(cmdchecked);
        // tvFile is not bound, so it is looked up here from rootView.
        tvFile=(TextView)rootView.findViewById(R.id.tv_file);
    }

    private final class UpdateTimeoutHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only what 0, sent by the timeout task, is handled.
            if(0==msg.what){
                Toast.makeText(activity, "固件升级超时",Toast.LENGTH_SHORT).show();
            }
        }

    }
    @OnClick(R.id.cb_update)
    public void onViewClicked() {
        Log.d("MessageFragment", "Rev:"+cb_update.isChecked());
        // The layout switches at once and the choice is saved so initViewState restores it.
        updateSendLayout(cb_update.isChecked());
        AppPrefs.setUpdateMode(cb_update.isChecked());
    }

    @OnClick({R.id.btnCmd, R.id.btnPause, R.id.btnClear, R.id.btnHexadecimal, R.id.btn_pickFile})
    public void onViewClicked(View view) {
        switch(view.getId()){
            case R.id.btnCmd:
                showCommandDialog();
                break;
            case R.id.btn_pickFile:
                // The result comes back in onActivityResult with request code 1.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/octet-stream");//设置类型
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);
                break;
            case R.id.btnClear:
                //进行清空操作
                etMultDebug.setText("");
                break;
            case R.id.btnHexadecimal:
                //hex mode switch
                hexMode = !hexMode;
                if (hexMode) {
                    btnHexadecimal.setText(R.string.btn_text);
                } else {
                    btnHexadecimal.setText(R.string.btn_hexadecimal);
                }
                break;
            case R.id.btnPause:
                //pause mode switch
                paused = !paused;
                if (paused) {
                    btnPause.setText(R.string.btn_start);
                } else {
                    btnPause.setText(R.string.btn_pause);
                }
                break;
        }
    }
    @OnClick(R.id.cb_crlf)//自动发送换行符
    public void onViewClicked2() {
        Log.d("MessageFragment", "Rev:"+cb_crlf.isChecked());
        AppPrefs.setCrlfEnabled(cb_crlf.isChecked());
    }
    @OnClick(R.id.btn_update)
    public void onViewClicked_update() {
        // Ignores clicks while an upload is already waiting for the device prompt.
        if(1==updateState)
            return;
        // Clears any batch flag left by an earlier large upload before a new one starts.
        App.uploadState=0;
        if(2==App.connectMode){
            String file_path=tvFile.getText().toString();
            if(!file_path.isEmpty()){
                // State is set before the command is posted so that onMessageEvent1 recognises the
                // device's reply.
                updateState=1;
                App.eventBus.post(new SendCommandEvent("AT+UPDATEBIN=BT\r\n"));
                // Cancelling the previous timer keeps only one timeout armed.
                if(timer!=null)
                    timer.cancel();
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread; if the prompt already arrived, state is 0 and
                        // nothing is reported.
                        if(1==updateState){//固件升级超时，清除状态机
                            updateState=0;
                            timeoutHandler.sendEmptyMessage(0);

                        }
                        // The Timer is cancelled after its single run so its thread ends.
                        timer.cancel();

                    }
                };
                // 5000 ms after the command, a still-pending upload is abandoned.
                timer.schedule( timerTask, 5*1000);//超时5s
            }else {
                Toast.makeText(activity, R.string.binfile_noselect,Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(activity, R.string.bletooth_connect,Toast.LENGTH_SHORT).show();
        }
    }
    @OnClick(R.id.btnSend1)
    public void onViewbtnSend1Clicked() {
        // Sending needs App.connectMode 2, the same check the update button makes.
        if(2==App.connectMode){

            if(!etMessage.getText().toString().isEmpty()){
                if (etMessage.getText().length()>0) {
                    // With cb_crlf checked, "\r\n" is appended, e.g. "AT+DEVICESN=GET" is sent as
                    // "AT+DEVICESN=GET\r\n".
                    if(cb_crlf.isChecked()) {
                        App.eventBus.post(new SendCommandEvent(etMessage.getText().toString()+"\r\n"));
                    }else {
                        App.eventBus.post(new SendCommandEvent(etMessage.getText().toString()));
                    }
                }
            }else {
                Toast.makeText(activity, R.string.bletooth_send_empty,Toast.LENGTH_SHORT).show();
            }


        }else{
            Toast.makeText(activity, R.string.bletooth_connect,Toast.LENGTH_SHORT).show();
        }

    }
}
