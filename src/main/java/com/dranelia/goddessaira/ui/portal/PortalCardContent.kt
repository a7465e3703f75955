/*
 * Builds the Tribute Portal screen, where a user enters codes to raise a stored level and picks a
 * date that gets reminders scheduled. PortalScreen creates all the mutable state, seeding the
 * level and the saved date from preferences, and passes it into a PortalCardContent.
 * PortalCardContent renders the card and writes user actions back into that shared state. A code
 * is checked by validateAndMaybeAdvance, after which the level is re-read from LevelPrefs.
 * Confirming a date cancels the old day's reminders before saving and scheduling the new day, and
 * that order must be kept.
 */
package com.dranelia.goddessaira.ui.portal

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.dranelia.goddessaira.AiraPrefs
import com.dranelia.goddessaira.DrawerScreen
import com.dranelia.goddessaira.Scheduler
import com.dranelia.goddessaira.data.LevelPrefs
import com.dranelia.goddessaira.domain.CODE_SEQUENCE
import com.dranelia.goddessaira.domain.PATREON_LINKS
import com.dranelia.goddessaira.util.validateAndMaybeAdvance
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Tribute Portal: a top bar whose menu icon opens the drawer, and the card. This screen owns the
 * state that PortalCardContent reads and writes.
 */
@Composable
fun PortalScreen(openDrawer: () -> Unit, goHome: () -> Unit) {
    val ctx = LocalContext.current
    val purple = Color(0xFF9C27B0)
    val textWhite = Color(0xFFEEDCFF)

    // Read from LevelPrefs only when this state is first remembered; after that it changes only
    // when Verify succeeds and re-reads the preference.
    val level = remember { mutableIntStateOf(LevelPrefs.get(ctx)) }
    val pwd = remember { mutableStateOf("") }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Holds a LocalDate? that stays null until a date has been saved, which controls the date
    // button's label and border width.
    val savedDate = remember { mutableStateOf(AiraPrefs.get(ctx)) }
    // Below Android 13, notifications need no runtime permission, so the flag starts true; from
    // Android 13 on it reflects the current POST_NOTIFICATIONS grant.
    val hasNotifPermission = remember {
        mutableStateOf(
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // Only the result of the permission dialog updates the flag, so a denial keeps it false and
    // the date button will ask again on its next click.
    val notifLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasNotifPermission.value = granted
    }

    DrawerScreen("Tribute Portal", openDrawer) {
        Card(
            modifier = Modifier.padding(16.dp).fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1220)),
            border = BorderStroke(2.dp, purple)
        ) {
            // The instance is built and invoked with the Card's ColumnScope in one expression.
            // Because level.intValue is read here, a change in level recomposes this call, and a
            // new instance receives the new expected index.
            PortalCardContent(
                purple, CODE_SEQUENCE.size, textWhite, level, pwd, level.intValue, ctx,
                errorMsg, savedDate, hasNotifPermission, notifLauncher
            )(this)
        }
    }
}

/**
 * Holds no Compose state of its own apart from the picker flag; every other value either reads
 * state that PortalScreen owns or writes into it.
 */
private class PortalCardContent(
    private val purple: Color,
    private val maxLevel: Int,
    private val textColor: Color,
    private val level: MutableIntState,
    private val pwd: MutableState<String>,
    private val expectedIndex: Int,
    private val ctx: Context,
    private val errorMsg: MutableState<String?>,
    private val savedDate: MutableState<LocalDate?>,
    private val hasNotifPermission: MutableState<Boolean>,
    private val notifLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    /**
     * Renders the card body in a fixed order: header, code field, Verify and Help buttons, any
     * error, the next-level link, and then the date button and dialog.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(card: ColumnScope) {
        // Card content
        Column(Modifier.padding(18.dp)) {
            Text(
                "Empress Vela",
                color = purple,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(4.dp))
            // maxLevel is the size of CODE_SEQUENCE, so a user who has entered every code sees,
            // for example, 5 / 5.
            Text("Level: ${level.intValue} / $maxLevel", color = textColor, fontSize = 14.sp)
            Spacer(Modifier.height(8.dp))
            Text(
                "Devotee, prepare the Tribute to your only Goddess",
                color = textColor,
                fontSize = 18.sp
            )
            Spacer(Modifier.height(16.dp))

            // The field's text lives in pwd, owned by PortalScreen, so it survives recompositions
            // of this card. Verify does not clear it.
            OutlinedTextField(
                value = pwd.value,
                onValueChange = { pwd.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(
                        if (level.intValue >= maxLevel) "All levels unlocked"
                        else "Code for level ${expectedIndex + 1} / $maxLevel"
                    )
                },
                singleLine = true
            )

            Spacer(Modifier.height(8.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Button(
                    onClick = {
                        // Checks that a code was entered for the expected level
                        if (pwd.value.isBlank()) {
                            errorMsg.value = "Enter the code first"
                        } else {
                            // Null means the code was right and the level went up
                            errorMsg.value = validateAndMaybeAdvance(ctx, pwd.value, expectedIndex)
                            if (errorMsg.value == null) {
                                // The level is re-read from LevelPrefs instead of being
                                // incremented here, so the displayed value matches whatever the
                                // validator stored.
                                level.intValue = LevelPrefs.get(ctx)
                                Toast.makeText(
                                    ctx,
                                    "Code for level ${expectedIndex + 1} entered",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = purple),
                    content = { Text("Verify", color = textColor) }
                )
                Button(
                    onClick = {
                        Toast.makeText(ctx, "Enter the code from your tier post", Toast.LENGTH_SHORT).show()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = purple),
                    content = { Text("Help", color = textColor) }
                )
            }


            // Any message set by Verify or by a failed link launch stays visible until a later
            // Verify replaces or clears it.
            errorMsg.value?.let { msg ->
                Spacer(Modifier.height(8.dp))
                Text(msg, color = Color(0xFFFF6B6B), fontSize = 13.sp)
            }
            // “Get the code for next level” (hidden at max)
            if (level.intValue < maxLevel) {
                Spacer(Modifier.height(16.dp))
                // The link index is the current level, so level 0 uses the first link. If the list
                // has no entry at that index, the link is not shown.
                val nextUrl = PATREON_LINKS.getOrNull(level.intValue)
                if (nextUrl != null) {
                    ClickableText(
                        text = AnnotatedString("Get the code for the next level"),
                        onClick = {
                            try {
                                // ACTION_VIEW with the parsed URI lets whatever app handles the
                                // link open it. If no app can, the exception is turned into an
                                // on-screen error rather than a crash.
                                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(nextUrl)))
                            } catch (e: ActivityNotFoundException) {
                                errorMsg.value = "No app found to open the link"
                            }
                        },
                        style = TextStyle(
                            color = purple,
                            fontSize = 16.sp,
                            textDecoration = TextDecoration.Underline,
                            textAlign = TextAlign.Center
                        ),
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            // Remembered at this position in the composition, so the dialog's open or closed state
            // survives recompositions but starts closed each time the screen is entered.
            val showPicker = remember { mutableStateOf(false) }
            // Thicker border once a date has been chosen
            val savedDateBorder = BorderStroke(if (savedDate.value != null) 3.dp else 1.dp, purple)
            OutlinedButton(
                onClick = {
                    if (!hasNotifPermission.value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The permission request and opening the picker happen on the same click,
                        // so the system dialog and the date picker can appear together.
                        notifLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                    setPickerShown(showPicker, true)
                },
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color(0xFF2A1A34),   // filled
                    contentColor = purple,
                ),
                border = savedDateBorder,
                content = {
                    Text(savedDate.value?.let { "Tribute date: $it" } ?: "Choose tribute date")
                }
            )
            isPickerShown(showPicker).also { shown ->
                if (shown) {
                    // today comes from the device's time zone, and the allowed range runs from
                    // today through today plus 62 days inclusive, which is 63 selectable days.
                    val today = LocalDate.now()
                    val maxDay = today.plusDays(62)
                    val dateState = rememberDatePickerState(
                        selectableDates = object : SelectableDates {
                            override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                                // The picker passes midnight UTC of each candidate day, so
                                // converting with ZoneOffset.UTC gives back that calendar day
                                // without any shift from the local zone.
                                val day = Instant.ofEpochMilli(utcTimeMillis).atZone(ZoneOffset.UTC).toLocalDate()
                                // Both ends are inclusive: today can be chosen, and so can the day
                                // exactly 62 days later; the day after that cannot.
                                return !day.isBefore(today) && !day.isAfter(maxDay)
                            }
                        }
                    )

                    // Dismissing by tapping outside, by pressing back or with Cancel only closes
                    // the dialog and leaves the saved date and its reminders unchanged.
                    DatePickerDialog(
                        onDismissRequest = { setPickerShown(showPicker, false) },
                        confirmButton = {
                            TextButton(onClick = {
                                dateState.selectedDateMillis?.let { millis ->
                                    // A new date replaces the old day's reminders
                                    savedDate.value?.let { Scheduler.cancelDay(ctx, it) }
                                    // The cancel above has to run before this assignment, because
                                    // the assignment overwrites the only reference to the old day.
                                    // Skipping it would leave the old reminders scheduled.
                                    savedDate.value =
                                        Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                                    // The date is persisted and then scheduled only after a
                                    // selection exists. Pressing OK with nothing selected just
                                    // closes the dialog.
                                    savedDate.value?.let { AiraPrefs.set(ctx, it); Scheduler.scheduleDay(ctx, it) }
                                }
                                setPickerShown(showPicker, false)
                            }) {
                                Text("OK", color = purple)
                            }
                        },
                        dismissButton = {
                            TextButton(onClick = { setPickerShown(showPicker, false) }) {
                                Text("Cancel", color = textColor)
                            }
                        }
                    ) {
                        // dateState is remembered together with the selectable-date rule, so the
                        // rule keeps the today value captured when the dialog first opened.
                        DatePicker(state = dateState)
                    }
                }
            }
        }
    }

    /**
     * Reading showPicker.value here during composition subscribes this scope, so each call to
     * setPickerShown recomposes the card and opens or closes the dialog.
     */
    private fun isPickerShown(showPicker: MutableState<Boolean>) = showPicker.value

    private fun setPickerShown(showPicker: MutableState<Boolean>, value: Boolean) {
        showPicker.value = value
    }

}
