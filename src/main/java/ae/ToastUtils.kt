/*
 * Shows a short toast using the application context from App.instance().
 */
package ae

import android.widget.Toast

import com.cyvadex.question.App

/** Toast 工具 */
object ToastUtils {
    fun show(msg: String) {
        Toast.makeText(App.instance(), msg, Toast.LENGTH_SHORT).show()
    }
}
