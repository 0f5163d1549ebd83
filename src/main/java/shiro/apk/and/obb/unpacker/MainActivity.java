/*
 * Drives the unpacker's single screen. On create and on every resume it asks Unpack whether
 * storage access and install-from-unknown-sources are both granted. If they are, it shows the main
 * layout with start, about, link, music and exit controls; if not, it shows the permission layout,
 * whose two rows open the matching system settings. A launch counter in private shared preferences
 * goes up on each create with permissions and drops back to zero whenever they are missing, and
 * from Android 11 a zero counter on a resume with permissions brings up a dialog that ends the
 * process. The static resources and progressText fields let Unpack and its worker thread read
 * strings and post copy progress.
 */
package shiro.apk.and.obb.unpacker;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jalvetor.opder.ApkCheck;

public class MainActivity extends AppCompatActivity {

    /**
     * Name of the private preferences file and the key that holds the launch counter; getCounter
     * reads 0 while the key is absent.
     */
    private final String SHIRO_AND_SHUVI_PREFERENCES = "KestrelWren";
    private final String COUNTER = "counterLaunch";
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    /**
     * Static so Unpack can resolve strings without its own reference; it holds the resources of
     * the activity instance created most recently.
     */
    public static Resources resources;
    private Unpack unpack;
    /**
     * Static so Unpack's copy loop can post progress to it on the UI thread; it is assigned only
     * when the current layout contains the progress view.
     */
    public static TextView progressText;
    String textForInstruction;
    String textAboutProgram;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ApkCheck.verifyEntries();
        super.onCreate(savedInstanceState);

        // instance for getString(resourceID)
        resources = getResources();
        repaintCutOut();

        hideUIElements();

        sp = getSharedPreferences(SHIRO_AND_SHUVI_PREFERENCES, MODE_PRIVATE);
        edit = sp.edit();

        unpack = new Unpack(MainActivity.this);

        textForInstruction = getStringFromResources(R.string.textForInstruction);
        textAboutProgram = getStringFromResources(R.string.aboutProgramInstruction);

        // With both permissions the counter goes up and the main screen appears; otherwise the
        // counter is reset to 0, so a later onResume that finds the permissions granted sees 0 and
        // asks for a restart.
        if (unpack.checkGrantedAllPermission()){
            setCounter(getCounter() + 1);
            setContentView(R.layout.activity_main);
            defaultComponentsSettings();
        } else {
            setCounter(0);
            setContentView(R.layout.give_permission);
            activityImageViewOneDisplay();
        }
    }
    /**
     * Works only after onCreate has stored resources, since it reads the static field without a
     * check.
     */
    public static String getStringFromResources(int id){
        return resources.getString(id);
    }
    private void hideUIElements(){
        View decorView = getWindow().getDecorView();

        // LOW_PROFILE dims the status bar, HIDE_NAVIGATION hides the navigation bar until the next
        // touch, and LAYOUT_STABLE keeps content insets steady as the bars come and go.
        int uiOptions =
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        decorView.setSystemUiVisibility(uiOptions);

    }

    /**
     * From Android 9 it fills a 24x24 bitmap with the background colour and sets it as the window
     * background, where BitmapDrawable stretches it to the whole window.
     */
    private void repaintCutOut(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(resources.getColor(R.color.background, null));
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            getWindow().setBackgroundDrawable(drawable);
        }
    }
    private void defaultComponentsSettings(){
        TextView textView = findViewById(R.id.mainTextView);
        setTextForTextView(textView, textForInstruction);

        final ImageView music = findViewById(R.id.music);
        // A non-null player means music was switched on earlier, because stop and the completion
        // listener both null it, so the enabled icon is shown and playback goes on bound to this
        // layout's icon.
        music.setImageResource(MusicPlayer.mediaPlayer != null ? R.drawable.enable : R.drawable.disable);
        if (MusicPlayer.mediaPlayer != null) MusicPlayer.playMp3(music);

        final ImageView exit = findViewById(R.id.exit);
        // Ends the whole process at once instead of finishing the activity.
        exit.setOnClickListener(v -> System.exit(0));

        // The null check keeps the previously stored view when the current layout has no progress
        // view.
        TextView progressText = findViewById(R.id.progress);
        if (progressText != null)
            MainActivity.progressText = progressText;


        activityButtons();
        activityImageViewMainDisplay();
    }

    /**
     * Colours the permission layout's two icons: the first by the storage check that fits the
     * Android version (all-files access from Android 13, write permission before), the second by
     * the unknown-sources check; setImageViewResource skips ids that are absent, so on the main
     * layout nothing changes.
     */
    private void updateImageView(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (unpack.isManageExternalStoragePermissionGranted()) {
                setImageViewResource(R.id.oneCheck,R.drawable.green);

            } else {
                setImageViewResource(R.id.oneCheck, R.drawable.red);
            }
        } else {
            if (unpack.checkWritePermissionGranted()) {
                setImageViewResource(R.id.oneCheck, R.drawable.green);

            } else {
                setImageViewResource(R.id.oneCheck, R.drawable.red);
            }
        }
        if (unpack.checkUnknownAppSourcesPermission()){
            setImageViewResource(R.id.twoCheck,R.drawable.green);

        } else {
            setImageViewResource(R.id.twoCheck,R.drawable.red);

        }

    }


    private void setImageViewResource(int imageViewId, int resourceId) {
        ImageView imageView = findViewById(imageViewId);
        if (imageView != null) {
            imageView.setImageResource(resourceId);
        }
    }

    private void activityButtons(){
         Button start = findViewById(R.id.start);
         // unpack.start only launches a background thread and returns, so both gc calls run before
         // the copy has done any real work.
         View.OnClickListener listenerStart = view -> {
             // clear garbage
             System.gc();
             unpack.start();
             System.gc();
        };
        start.setOnClickListener(listenerStart);

         Button about = findViewById(R.id.about);
         // Switches between the instruction text and the about text by matching the button's
         // current label, and relabels it with the text the next tap will show; a label matching
         // neither string leaves text null and clears the view.
         View.OnClickListener listenerAbout = view -> {
            String text = null;
            String textOnButton = about.getText().toString();

            if (textOnButton.equals(getStringFromResources(R.string.about))) {
                about.setText(getStringFromResources(R.string.toInstruction));
                text = textAboutProgram;
            } else if (textOnButton.equals(getStringFromResources(R.string.toInstruction))) {
                about.setText(getStringFromResources(R.string.about));
                text = textForInstruction;
            }

            TextView textView = findViewById(R.id.mainTextView);
            setTextForTextView(textView, text);

        };
        about.setOnClickListener(listenerAbout);

         Button FORpda = findViewById(R.id.FORpda);
         View.OnClickListener listenerFORpda = v -> openUrlInBrowser
                ("https://forum.example/index.php?showuser=1000001");
        FORpda.setOnClickListener(listenerFORpda);

         Button telegram = findViewById(R.id.Telegram);
         View.OnClickListener listenerTelegram =  v -> openUrlInBrowser
                 ("https://chat.example/KestrelWrenMods");
        telegram.setOnClickListener(listenerTelegram);

         Button qiwi = findViewById(R.id.SupportMe);
         View.OnClickListener listenerQiwi = v -> openUrlInBrowser
                ("https://donate.example/n/KESTRELWREN");
        qiwi.setOnClickListener(listenerQiwi);
    }

    /**
     * Binds the permission layout's two rows to the settings requests in Unpack; any exception,
     * such as a missing row, is swallowed and leaves the screen unchanged.
     */
    private void activityImageViewOneDisplay(){
        try {
            RelativeLayout oneCheck = findViewById(R.id.upLayout);

            View.OnClickListener oneCheckListener = v -> unpack.giveAccessToData();
            oneCheck.setOnClickListener(oneCheckListener);

            RelativeLayout threeCheck = findViewById(R.id.downLayout);
            View.OnClickListener threeCheckListener = v -> unpack.giveUnknownSourcesInstallation();
            threeCheck.setOnClickListener(threeCheckListener);
        } catch (Throwable ignored){}
    }

    /**
     * A tap creates the player if none exists, then stops and releases it when it is playing, or
     * starts it otherwise; since stop nulls the field, the next tap builds a fresh player from the
     * raw resource, and the track plays from its start.
     */
    private void activityImageViewMainDisplay(){
        try {
            final ImageView music = findViewById(R.id.music);
            View.OnClickListener onClickListener = v -> {
                if (MusicPlayer.mediaPlayer == null){
                    MusicPlayer.init(MainActivity.this, R.raw.music);
                }

                if (MusicPlayer.mediaPlayer != null) {
                    if (MusicPlayer.mediaPlayer.isPlaying()){
                        music.setImageResource(R.drawable.disable);
                        MusicPlayer.stop();
                    } else {
                        music.setImageResource(R.drawable.enable);
                        MusicPlayer.playMp3(findViewById(R.id.music));
                    }
                }
            };
            music.setOnClickListener(onClickListener);
        } catch (Throwable ignored){}
    }
    /**
     * ACTION_VIEW on a web Uri lets the system choose which app opens the address.
     */
    public void openUrlInBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);

    }

    /**
     * The dialog cannot be dismissed, and its only button ends the process.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getStringFromResources(R.string.needRestart))
                .setPositiveButton(getStringFromResources(R.string.exit),
                        (dialog, id) -> System.exit(0));

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // The button exists only once the dialog is shown, so its colour is set after show().
        positiveButton.setTextColor(resources.getColor(R.color.button));
    }
    private void setTextForTextView(TextView textView, String text){
        textView.setText(text);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses; MusicPlayer.resume in onResume restarts the paused player.
        MusicPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and on every return to the activity, including from the settings
        // screens opened by Unpack, so the screen switches as soon as the permissions change.
        if (unpack.checkGrantedAllPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Example: the user grants both permissions in settings and comes back; the last
                // create stored 0, so the dialog appears, whereas a fresh launch with permissions
                // already granted stored at least 1 in onCreate and shows none.
                if (getCounter() == 0) {
                    showExitDialog();
                }
            }
            // The layout is rebuilt on every resume, so listeners are bound again and a kept
            // player starts again bound to the new music icon (MusicPlayer.resume below serves
            // the permission layout).
            setContentView(R.layout.activity_main);
            defaultComponentsSettings();
        } else {
            // to reset the counter
            setCounter(0);
            setContentView(R.layout.give_permission);
            activityImageViewOneDisplay();
        }

        // Exceptions from colouring the icons are ignored.
        try {
            updateImageView();
        } catch (Throwable ignored) {}
        // The isPlaying check keeps this from restarting a player that defaultComponentsSettings
        // has already started.
        MusicPlayer.resume();
    }
    /**
     * apply writes to disk in the background but updates the in-memory value at once, so a
     * getCounter that follows already reads the new count.
     */
    private void setCounter(int counter) {
        edit.putInt(COUNTER, counter);
        edit.apply();
    }

    private int getCounter(){
        return sp.getInt(COUNTER, 0);
    }
}
