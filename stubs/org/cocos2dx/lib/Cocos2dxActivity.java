/*
 * Stand-in for the Cocos2d-x engine's activity, its obfuscated names kept as the bridge calls them. The layout is a
 * root frame holding the engine's edit text; the helpers behind T(), U() and V() are the activity itself.
 */
package org.cocos2dx.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.function.Consumer;

public class Cocos2dxActivity extends Activity
{
    private static final int WRITE_PERMISSION_REQUEST = 1;
    private static Cocos2dxActivity instance;
    private Consumer<Boolean> writePermissionCallback;
    private FrameLayout root;
    private EditText editText;
    private ProgressBar progressBar;

    public static Cocos2dxActivity R()
    {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Here onCreate builds no GL surface view and loads no native library, unlike the
        // Cocos2d-x activity, whose onCreate sets up its GL view and starts the engine.
        root = new FrameLayout(this);
        editText = new EditText(this);
        root.addView(editText);
        setContentView(root);
        instance = this;
    }

    @Override
    protected void onDestroy()
    {
        if (instance == this)
        {
            instance = null;
        }
        super.onDestroy();
    }

    public void g0(boolean keepScreenOn)
    {
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setFlags(keepScreenOn ? flag : 0, flag);
    }

    public void k(String title, String message)
    {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public void Q(boolean useFriendsKeyboard)
    {
        editText.setShowSoftInputOnFocus(!useFriendsKeyboard);
    }

    public Cocos2dxActivity T()
    {
        return this;
    }

    public EditText getCocos2dxEditText()
    {
        return editText;
    }

    public Cocos2dxActivity U()
    {
        return this;
    }

    public void d(Activity activity, ViewGroup root, boolean visible)
    {
        if (progressBar == null)
        {
            progressBar = new ProgressBar(activity);
            root.addView(progressBar);
        }
        c(visible);
    }

    public void c(boolean visible)
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public Cocos2dxActivity V()
    {
        return this;
    }

    public void j(Consumer<Boolean> callback)
    {
        writePermissionCallback = callback;
        requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults)
    {
        if (requestCode == WRITE_PERMISSION_REQUEST && writePermissionCallback != null)
        {
            writePermissionCallback.accept(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            writePermissionCallback = null;
        }
    }

    public FrameLayout W()
    {
        return root;
    }
}
