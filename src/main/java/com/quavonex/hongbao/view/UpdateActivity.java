/*
 * Shows the VersionConfig passed in its Intent. When the button is tapped, it downloads the
 * package through DownloadManager and opens the installer. The button is disabled when the
 * download starts, so it cannot be tapped again. It shows the percent while downloading and is
 * enabled again on completion. The listener runs on the main thread, so it updates the button
 * directly.
 */
package com.quavonex.hongbao.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.quavonex.hongbao.R;
import com.quavonex.hongbao.def.VersionConfig;

import java.io.File;

import unnamed.DownloadManager;
import unnamed.IntentKeys;

/**
 * 导出游戏：显示版本信息，下载并安装
 */
public class UpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // The sender must put a VersionConfig under this key, because the getters below are called
        // on the result right away.
        VersionConfig config = (VersionConfig) getIntent().getSerializableExtra(IntentKeys.EXTRA_VERSION_CONFIG);
        ((TextView) findViewById(R.id.tv_title)).setText(config.getTitle());
        ((TextView) findViewById(R.id.tv_content)).setText(config.getContent());
        Button button = findViewById(R.id.btn_download);
        button.setOnClickListener(v -> {
            button.setEnabled(false);
            DownloadManager.getInstance().download(this, config.getDownloadUrl(), config.getPackageName(),
                    config.getTitle(), new DownloadManager.DownloadListener() {
                        @Override
                        public void onProgress(float progress) {
                            // progress already holds a whole percent; the cast drops the float
                            // part so it fits the string's integer placeholder.
                            button.setText(getString(R.string.downloading, (int) progress));
                        }

                        @Override
                        public void onComplete(File file) {
                            button.setEnabled(true);
                            // UpdateActivity.this is needed here because inside the anonymous
                            // listener, this refers to the listener itself.
                            DownloadManager.getInstance().installApk(UpdateActivity.this, file.getAbsolutePath());
                        }
                    });
        });
    }
}
