// Stand-in for CircularProgressButton (br.com.simplepass.loading_button_lib.customViews): the app
// uses it only as a plain button (text, visibility, click listener), so it is an AppCompatButton
// that can be inflated from XML, without the loading animation (stubs/, not the real library).
package br.com.simplepass.loading_button_lib.customViews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CircularProgressButton : AppCompatButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
