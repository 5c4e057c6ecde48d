// Stands in for the Kotlin Android Extensions synthetic properties generated from activity_main.xml.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputLayout
import net.selvovex.declaratiepropriaraspundere.R

/**
 * Every property here calls findViewById on each read and caches nothing, so it resolves against
 * whatever layout the activity has set at that moment. Because the declared type is non-null, a
 * layout without that id makes the read throw instead of returning null.
 */
val Activity.background: ConstraintLayout get() = findViewById(R.id.background)

/**
 * The Button views: despre, the saved-declarations list, Print and Reset.
 */
val Activity.despre: Button get() = findViewById(R.id.despre)
val Activity.btnDeclaratiileMele: Button get() = findViewById(R.id.btnDeclaratiileMele)
val Activity.btnPrint: Button get() = findViewById(R.id.btnPrint)
val Activity.btnReset: Button get() = findViewById(R.id.btnReset)

val Activity.info_imageView: ImageView get() = findViewById(R.id.info_imageView)
/**
 * datePicker and datePickerDataNasterii are ImageViews used only as tap targets that open a date
 * dialog; they hold no date themselves.
 */
val Activity.datePicker: ImageView get() = findViewById(R.id.datePicker)
val Activity.datePickerDataNasterii: ImageView get() = findViewById(R.id.datePickerDataNasterii)
val Activity.deleteImage: ImageView get() = findViewById(R.id.deleteImage)
val Activity.semnaturaImageView: ImageView get() = findViewById(R.id.semnaturaImageView)
val Activity.semnaturaTextView: TextView get() = findViewById(R.id.semnaturaTextView)

/**
 * These are TextInputLayout wrappers, so text is reached through editText, which is nullable.
 */
val Activity.numeSiPrenume: TextInputLayout get() = findViewById(R.id.numeSiPrenume)
val Activity.dataNasterii: TextInputLayout get() = findViewById(R.id.dataNasterii)
val Activity.adresaLocuintei: TextInputLayout get() = findViewById(R.id.adresaLocuintei)
val Activity.resedinta: TextInputLayout get() = findViewById(R.id.resedinta)
val Activity.localitatea: TextInputLayout get() = findViewById(R.id.localitatea)
val Activity.institutia: TextInputLayout get() = findViewById(R.id.institutia)
val Activity.sediul: TextInputLayout get() = findViewById(R.id.sediul)
val Activity.punctDeLUcru: TextInputLayout get() = findViewById(R.id.punctDeLUcru)
val Activity.data: TextInputLayout get() = findViewById(R.id.data)

/**
 * FormSteps.box finds these boxes by the name "checkbox$n" instead of using these properties.
 */
val Activity.checkbox1: CheckBox get() = findViewById(R.id.checkbox1)
val Activity.checkbox2: CheckBox get() = findViewById(R.id.checkbox2)
val Activity.checkbox3: CheckBox get() = findViewById(R.id.checkbox3)
val Activity.checkbox4: CheckBox get() = findViewById(R.id.checkbox4)
