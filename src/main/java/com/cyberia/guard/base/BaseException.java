/*
 * Serves both as a typed application error and as an uncaught-exception handler. Static factories
 * such as io, network and json wrap a caught Exception with a one-byte type code, plus the status
 * number for HTTP status failures. Callers then turn that type into a message string with
 * getAppExceptionMsg, a tips toast with makeToast, or a coarse ErrorType bucket with getErrorType.
 * The Context constructor instead builds an instance meant to be installed as a thread's uncaught
 * handler: it logs each throwable and forwards it to the handler captured at construction. One
 * tips toast, held in a static field, is shared by every instance.
 */
package com.cyberia.guard.base;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.cyberia.guard.R;
import com.cyberia.guard.view.TipsToast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

/**
 * The byte type codes are 0x01 to 0x09 plus 0x10 and 0x11, and the three switch methods match
 * these exact values. TYPE_UNSUPPORT_ENCONDING has no case in any of them, so for it makeToast
 * shows nothing, getAppExceptionMsg returns an empty string and getErrorType returns DataError.
 */
public class BaseException extends Exception implements Thread.UncaughtExceptionHandler {
    /**
     * 是否开启调试，true表示开启，false表示关闭
     */
    private static final boolean Debug = false;
    // 网络异常
    public final static byte TYPE_NETWORK = 0x01;
    // socket异常
    public final static byte TYPE_SOCKET = 0x02;
    // http状态码异常
    public final static byte TYPE_HTTP_CODE = 0x03;
    // http异常
    public final static byte TYPE_HTTP_ERROR = 0x04;
    // IO异常
    public final static byte TYPE_IO = 0x05;
    // 运行时异常
    public final static byte TYPE_RUN = 0x06;
    // json解析异常
    public final static byte TYPE_JSON = 0x07;
    // 自定义异常
    public final static byte TYPE_CUSTOM = 0x10;
    // 不支持的编码异常
    public final static byte TYPE_UNSUPPORT_ENCONDING = 0x11;
    // Encoding异常
    public final static byte TYPE_ENCODING = 0x08;
    // ClientProtocol异常
    public final static byte TYPE_CLIENTPROTOCOL = 0x09;

    /**
     * 异常类型
     */
    private byte type;
    /**
     * 对应状态码
     */
    private int code;

    /**
     * Text shown for TYPE_CUSTOM. The constructor copies it from the wrapped exception only for
     * that type, and setError can replace it for any type.
     */
    private String error;

    /**
     * Static so that successive tips from any instance reuse one toast, which showTips creates
     * lazily with the first Context it receives.
     */
    private static TipsToast tipsToast;
    private Context context;
    // 系统默认的UncaughtException处理类 
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * In handler mode, type, code and error keep their defaults (0, 0, null), so no switch case
     * matches such an instance. The captured handler is whatever was the default when this
     * constructor ran. If this object is then installed as the default, it chains to the previous
     * handler and not to itself.
     */
    public BaseException(Context ctx) {
        context = ctx;
        // 获取系统默认的UncaughtException处理器 
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * excp becomes the cause through super. For TYPE_CUSTOM its message becomes the text shown to
     * the user; other types leave error null and use string resources instead. http(int) passes a
     * null exception, so such instances have no cause.
     */
    public BaseException(byte type, int code, Exception excp) {
        super(excp);
        this.type = type;
        this.code = code;
        if (type == TYPE_CUSTOM)
            this.error = excp.getMessage();
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException logs the throwable; the saved default handler then ends the app as usual.
        handleException(ex);
        // Null when no default handler existed at construction; in that case the throwable is only
        // logged.
        if (mDefaultHandler != null) {
            // 交给系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    public int getCode() {
        return this.code;
    }

    public int getType() {
        return this.type;
    }

    public String getError() {
        return this.error;
    }

    public void setError(String err) {
        this.error = err;
    }

    /**
     * Every case uses the same network icon and differs only in text. For TYPE_HTTP_CODE the
     * status code fills the string's format argument, e.g. code 404 is passed as that argument.
     * Type 0 (handler mode) and 0x11 have no case and show nothing.
     */
    public void makeToast(Context cxt) {
        switch (getType()) {
            case TYPE_NETWORK:
                showTips(cxt, R.drawable.tips_net, cxt.getResources().getString(R.string.network_not_connected));
                break;
            case TYPE_SOCKET:
                showTips(cxt, R.drawable.tips_net, cxt.getResources().getString(R.string.socket_exception_error));
                break;
            case TYPE_HTTP_CODE:
                String err = cxt.getString(R.string.http_status_code_error, this.getCode());
                showTips(cxt, R.drawable.tips_net, err);
                break;
            case TYPE_HTTP_ERROR:
                showTips(cxt, R.drawable.tips_net, cxt.getResources()
                        .getString(R.string.http_exception_error));
                break;
            case TYPE_IO:
                showTips(cxt, R.drawable.tips_net, cxt.getResources().getString(R.string.io_exception_error));
                break;
            case TYPE_RUN:
                showTips(cxt, R.drawable.tips_net, cxt.getResources().getString(R.string.app_run_code_error));
                break;
            case TYPE_JSON:
                showTips(cxt, R.drawable.tips_net, cxt.getResources()
                        .getString(R.string.xml_parser_failed));
                break;
            case TYPE_ENCODING:
                showTips(cxt, R.drawable.tips_net, cxt.getResources()
                        .getString(R.string.encoding_failed));
                break;
            case TYPE_CLIENTPROTOCOL:
                showTips(cxt, R.drawable.tips_net, cxt.getResources().getString(R.string.client_protocol_failed));
                break;
            case TYPE_CUSTOM:
                // The stored error text is passed as is, with no fallback string.
                showTips(cxt, R.drawable.tips_net, getError());
                break;
        }
    }

    /**
     * <p>Title: getAppExceptionMsg</p>
     * <p>Description: 根据异常返回异常信息，主要针对无网络定制</p>
     *
     * @param cxt
     */
    public String getAppExceptionMsg(Context cxt) {
        // Starts empty, so types with no case return "" instead of null. The strings chosen per
        // type match those in makeToast.
        String ex = "";
        switch (getType()) {
            case TYPE_NETWORK:
                ex = cxt.getString(R.string.network_not_connected);
                break;
            case TYPE_SOCKET:
                ex = cxt.getString(R.string.socket_exception_error);
                break;
            case TYPE_HTTP_CODE:
                ex = cxt.getString(R.string.http_status_code_error, this.getCode());
                break;
            case TYPE_HTTP_ERROR:
                ex = cxt.getString(R.string.http_exception_error);
                break;
            case TYPE_IO:
                ex = cxt.getString(R.string.io_exception_error);
                break;
            case TYPE_RUN:
                ex = cxt.getString(R.string.app_run_code_error);
                break;
            case TYPE_JSON:
                ex = cxt.getString(R.string.xml_parser_failed);
                break;
            case TYPE_ENCODING:
                ex = cxt.getString(R.string.encoding_failed);
                break;
            case TYPE_CLIENTPROTOCOL:
                ex = cxt.getString(R.string.client_protocol_failed);
                break;
            case TYPE_CUSTOM:
                ex = getError();
                break;
        }

        return ex;
    }

    /**
     * <p>Title: getErrorType</p>
     * <p>Description: 获取当前的错误类型</p>
     *
     * @param cxt
     * @return
     */
    public ErrorType getErrorType(Context cxt) {
        // DataError is the default and also the result for any type without a case.
        // Connectivity-style types (network, socket, HTTP exception, IO) map to TimeOutError.
        // Parsing, encoding, runtime, protocol and custom errors map to DataError.
        ErrorType errorType = ErrorType.DataError;
        switch (getType()) {
            case TYPE_NETWORK:
                errorType = ErrorType.TimeOutError;
                break;
            case TYPE_SOCKET:
                errorType = ErrorType.TimeOutError;
                break;
            case TYPE_HTTP_CODE:
                // Tests only the first character of the decimal text: 503 gives ServerError, 404
                // gives DataError, and any code whose text starts with 5, such as 50, also counts
                // as a server error.
                if (String.valueOf(this.getCode()).startsWith("5")) {
                    errorType = ErrorType.ServerError;
                } else {
                    errorType = ErrorType.DataError;
                }
                break;
            case TYPE_HTTP_ERROR:
                errorType = ErrorType.TimeOutError;
                break;
            case TYPE_IO:
                errorType = ErrorType.TimeOutError;
                break;
            case TYPE_RUN:
                errorType = ErrorType.DataError;
                break;
            case TYPE_JSON:
                errorType = ErrorType.DataError;
                break;
            case TYPE_ENCODING:
                errorType = ErrorType.DataError;
                break;
            case TYPE_CLIENTPROTOCOL:
                errorType = ErrorType.DataError;
                break;
            case TYPE_CUSTOM:
                errorType = ErrorType.DataError;
                break;
        }

        return errorType;
    }


    /**
     * Coarse buckets returned by getErrorType.
     */
    public enum ErrorType {
        ServerError, DataError, TimeOutError
    }

    /**
     * Status failures carry no cause. Only the code matters, and makeToast, getAppExceptionMsg and
     * getErrorType all read it.
     */
    public static BaseException http(int code) {
        return new BaseException(TYPE_HTTP_CODE, code, null);
    }

    public static BaseException http(Exception e) {
        return new BaseException(TYPE_HTTP_ERROR, 0, e);
    }

    public static BaseException socket(Exception e) {
        return new BaseException(TYPE_SOCKET, 0, e);
    }

    /**
     * UnknownHostException and ConnectException are both IOExceptions, so they must be tested
     * first to become TYPE_NETWORK rather than TYPE_IO. Anything that is not an IOException falls
     * back to TYPE_RUN through run.
     */
    public static BaseException io(Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException)
            return new BaseException(TYPE_NETWORK, 0, e);
        else if (e instanceof IOException)
            return new BaseException(TYPE_IO, 0, e);
        return run(e);
    }

    public static BaseException json(Exception e) {
        return new BaseException(TYPE_JSON, 0, e);
    }


    /**
     * @param e
     * @return
     */
    public static BaseException network(Exception e) {
        // Same connectivity test as io. ConnectException extends SocketException, so this earlier
        // test is what sends it to TYPE_NETWORK instead of TYPE_SOCKET. Apache HttpException maps
        // to TYPE_HTTP_ERROR.
        if (e instanceof UnknownHostException || e instanceof ConnectException)
            return new BaseException(TYPE_NETWORK, 0, e);
        else if (e instanceof HttpException)
            return http(e);
        else if (e instanceof SocketException)
            return socket(e);
        // Any other exception, including a plain IOException, is reported as TYPE_HTTP_ERROR.
        return http(e);
    }

    public static BaseException encoding(Exception e) {
        return new BaseException(TYPE_ENCODING, 0, e);
    }
    public static BaseException clientprotocol(Exception e) {
        return new BaseException(TYPE_CLIENTPROTOCOL, 0, e);
    }

    public static BaseException customError(Exception e) {
        return new BaseException(TYPE_CUSTOM, 0, e);
    }


    public static BaseException run(Exception e) {
        return new BaseException(TYPE_RUN, 0, e);
    }

    /**
     * A ClientProtocolException is reported as TYPE_NETWORK, not as the TYPE_CLIENTPROTOCOL that
     * clientprotocol produces; every other exception becomes TYPE_HTTP_ERROR.
     */
    public static BaseException ClientProtoco(final Exception e) {
        if (e instanceof ClientProtocolException)
            return new BaseException(TYPE_NETWORK, 0, e);
        return http(e);

    }

    /**
     * 自定义异常处理
     *
     * @return true:如果处理了该异常信息;否则返回false
     */
    private boolean handleException(Throwable ex) {
        // Returns false only for a null throwable; otherwise it logs the throwable with its stack
        // trace under the tag BaseException. uncaughtException ignores the result.
        if (ex == null) {
            return false;
        }
        Log.e("BaseException", "uncaught exception", ex);
        return true;
    }


    /**
     * 显示提示信息
     *
     * @param context
     * @param iconId
     * @param tips
     */
    public void showTips(Context context, int iconId, String tips) {
        // 只有在Toast为非空的情况下才cancel。  
        if (tipsToast != null) {
            // 只有<4.0的版本由于没有setText方法，才直接通过cancel方式来进行使Toast通知隐藏的操作。  

            if (Build.VERSION.SDK_INT < 14) {
                tipsToast.cancel();
            }
        } else {
            // Built once, with the first caller's Context and text. Later calls reuse this toast
            // and only replace its icon and text.
            tipsToast = TipsToast.makeText(context, tips, Toast.LENGTH_SHORT);
            // 这里只要调用Toast的setText()方法就行了。  
        }
        // 最后show  
        tipsToast.show();
        // Icon and text are set after show(). A newly made toast already carries tips from
        // makeText, and a reused one has its text replaced here.
        tipsToast.setIcon(iconId);
        tipsToast.setText(tips);
    }

}
