/*
 * Shows a random four-digit code and asks the user to type it back. A match closes the dialog and
 * calls the page's cash-verify callback through WebViewManager. A mismatch shows a toast, clears
 * the input and draws a new code. code and its TextView change together only in newCode.
 */
package com.quavonex.hongbao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavonex.hongbao.R;

import java.util.Locale;
import java.util.Random;

import unnamed.WebViewManager;

/**
 * 提现验证码：输入正确后通知游戏
 */
public class CaptchaDialog extends Dialog {
    private final Random random = new Random();
    private String code;
    private TextView codeView;

    public CaptchaDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_captcha);
        codeView = findViewById(R.id.tv_code);
        EditText input = findViewById(R.id.et_code);
        // Must run after codeView is looked up, because newCode writes the new code into it.
        newCode();
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // Exact string comparison, so leading zeros count: "0042" matches and "42" does not.
            if (code.equals(input.getText().toString())) {
                dismiss();
                WebViewManager.getInstance().evaluateJs("xm_jsbridge_cashverifyback('success')");
            } else {
                Toast.makeText(getContext(), R.string.captcha_wrong, Toast.LENGTH_SHORT).show();
                input.setText("");
                newCode();
            }
        });
    }

    private void newCode() {
        // nextInt(10000) gives 0 to 9999 and %04d pads it to four digits, so 42 shows as 0042.
        // Locale.US keeps the digits ASCII.
        code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codeView.setText(code);
    }
}
