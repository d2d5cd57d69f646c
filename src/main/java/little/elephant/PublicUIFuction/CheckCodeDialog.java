/*
 * Dialog asking the user to retype a code shown by a VerifyCode view. Tapping the code view or the
 * refresh icon regenerates the code, hides the error text and clears the input. Confirming
 * compares the input case-insensitively with the view's code text; on a match it notifies the
 * optional listener and closes, and otherwise it shows the error.
 */
package little.elephant.PublicUIFuction;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import little.elephant.PublicDataFuction.OperateString;
import little.elephant.R;

public class CheckCodeDialog extends Dialog implements View.OnClickListener{


    private TextView tv_error;
    private VerifyCode verfiycode;
    private EditText et_text;
    private ImageView iv_refresh;
    private TextView tv_cancel;
    private TextView tv_enter;

    public void setOnSuccessCheckCodeListener(OnSuccessCheckCodeListener onSuccessCheckCodeListener) {
        this.onSuccessCheckCodeListener = onSuccessCheckCodeListener;
    }

    /**
     * May stay null; the confirm handler checks before calling it.
     */
    private OnSuccessCheckCodeListener onSuccessCheckCodeListener;

    public CheckCodeDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkcode);

        tv_error = findViewById(R.id.tv_error);
        verfiycode = findViewById(R.id.verfiycode);
        et_text = findViewById(R.id.et_text);
        iv_refresh = findViewById(R.id.iv_refresh);
        tv_enter = findViewById(R.id.tv_enter);
        tv_cancel = findViewById(R.id.tv_cancel);

        verfiycode.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        // The views exist only after setContentView, so the listeners are attached here.
        tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = et_text.getText().toString();

                // Empty input, or the literal text "null", gets a toast and leaves the error text
                // as it was.
                if (OperateString.isNullString(code)) {
                    Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                }else {
                    if (code.equalsIgnoreCase(verfiycode.getmCodeText())) {
                        if (onSuccessCheckCodeListener != null) {
                            onSuccessCheckCodeListener.onSuccessCheckCode();
                        }
                        // The listener runs before dismissal, and a wrong code keeps the dialog
                        // open.
                        dismiss();
                    }else {
                        tv_error.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.verfiycode:
            case R.id.iv_refresh:
                verfiycode.refresh();
                // INVISIBLE rather than GONE keeps the error line's space in the layout.
                tv_error.setVisibility(View.INVISIBLE);
                et_text.setText("");
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public interface OnSuccessCheckCodeListener{
        void onSuccessCheckCode();
    }
}
