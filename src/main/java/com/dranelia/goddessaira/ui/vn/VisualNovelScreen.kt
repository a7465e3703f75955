/*
 * Runs a branching story in Compose: a list of chapters, gated by a stored unlock level, switches
 * to a reader for one chapter once the player taps an open one. The reader asks buildNode for the
 * current node id's image, body text and choices, and VNCard turns each choice into a button that
 * either resets to the "intro" node on a death action or moves to the choice's target id. The
 * current node id and the set of completed chapters live in preference helpers and are written
 * back as the player moves, and entering a chapter starts that chapter's audio. Reaching
 * "end_chapter" records the chapter as done and returns to the list. Tapping a locked chapter
 * opens a dialog whose confirm button can open a Patreon link through an ACTION_VIEW intent.
 */
package com.dranelia.goddessaira.ui.vn

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dranelia.goddessaira.NavigationIcon
import com.dranelia.goddessaira.data.ChapterPrefs
import com.dranelia.goddessaira.data.LevelPrefs
import com.dranelia.goddessaira.data.VNPrefs
import com.dranelia.goddessaira.domain.CODE_SEQUENCE
import com.dranelia.goddessaira.domain.PATREON_LINKS
import com.dranelia.goddessaira.domain.VNAction
import com.dranelia.goddessaira.domain.VNChoice
import com.dranelia.goddessaira.domain.VNNode
import com.dranelia.goddessaira.util.Assets

/**
 * Holds all of the screen's state and shows one of two scaffolds depending on whether a chapter is
 * open; the unlock dialog is drawn after either one, so it can appear over both. openDrawer goes
 * to the navigation icon in both top bars. State survives recomposition through remember only, so
 * the stored preferences are what carry progress from one visit of the screen to the next.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VisualNovelScreen(openDrawer:()->Unit, goHome:()->Unit) {
    // The composition's context is used for every preference read and write and for launching the
    // Patreon intent; only the audio player gets the application context.
    val ctx = LocalContext.current
    // Accent, background and text colours shared by both branches and passed down to VNCard.
    val violet = Color(0xFF9C27B0); val bg = Color(0xFF0F0A12); val ink = Color(0xFFEEDCFF)

    // The stored level is read once, when this state is first created; nothing in this function
    // writes it, so a level change made elsewhere appears only after the screen is composed again
    // from scratch. A chapter is locked when its number is greater than this value.
    val unlockedLevel = remember { mutableIntStateOf(LevelPrefs.get(ctx)) }
    // Chapters run from 0 to maxLevel inclusive, so a sequence of 5 codes gives six cards, 0 to 5.
    val maxLevel = CODE_SEQUENCE.size // Get max level from the code sequence
    // Null means the chapter list is on screen; any number means the reader is showing that
    // chapter. It always starts as null, so the app opens on the list even when a node id was
    // saved.
    val currentChapter = remember { mutableStateOf<Int?>(null) }
    // The saved node is restored, but it only matters once a chapter is opened, and opening one
    // overwrites it with that chapter's start node.
    val nodeId = remember { mutableStateOf(VNPrefs.getNode(ctx) ?: "intro") }
    // Red status line under the choices; the death and chapter-end handlers clear it back to null.
    val info = remember { mutableStateOf<String?>(null) }
    // Created once with the application context so the player does not hold on to the screen's own
    // context, and released by the dispose effect below when this composable leaves the
    // composition.
    val audio = remember { VNAudioPlayer(ctx.applicationContext) }
    DisposableEffect(Unit) { onDispose { audio.release() } }
    // A non-null value is both the dialog's message and the switch that shows it.
    val showErrorDialog = remember { mutableStateOf<String?>(null) }
    // The action the dialog's confirm button runs; the locked-chapter tap stores the Patreon
    // opener here.
    val errorDialogAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Holds chapter numbers as strings, which is why the check below converts each chapter number
    // with toString before looking it up.
    val completedChapters = remember { mutableStateOf(ChapterPrefs.getCompleted(ctx)) }
    // True only when every chapter from 0 to maxLevel is present, e.g. with maxLevel 5 the set
    // must contain "0" through "5". An extra entry such as "6" does not affect the result.
    val allChaptersCompleted = (0..maxLevel).all { completedChapters.value.contains(it.toString()) }

    // Play chapter audio when a chapter starts
    LaunchedEffect(currentChapter.value) {
        // Runs whenever the open chapter changes; going back to the list sets it to null, and then
        // this effect makes no audio call.
        currentChapter.value?.let { chapter ->
            audio.playChapterAudio(chapter)
        }
    }

    // Derive node based on chapter and current node ID
    val node = remember(unlockedLevel.intValue, nodeId.value, currentChapter.value) { buildNode(currentChapter.value ?: 0, nodeId.value) }

    // Persists the node id each time it changes, in addition to the explicit setNode calls in the
    // click handlers below.
    LaunchedEffect(nodeId.value) {
        VNPrefs.setNode(ctx, nodeId.value)
    }

    // The image is reloaded only when the node's image path changes, so moving between nodes of
    // the same chapter, which share one picture, reuses the loaded bitmap. A null result just
    // leaves the reader without a picture.
    val bmp = remember(node.image) { Assets.load(ctx, node.image) }

    // Both branches read the same node and bitmap values, but only the reader branch uses them.
    if (currentChapter.value == null) {
        // CHAPTER LIST SCREEN
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Visual Novel") },
                    navigationIcon = { NavigationIcon(openDrawer) },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color(0xFF140F18),
                        titleContentColor = ink,
                        navigationIconContentColor = ink
                    )
                )
            }
        ) { padding ->
            Surface(Modifier.fillMaxSize().background(bg).padding(padding)) {
                // The outer column adds 16dp of padding around the list on top of the scaffold's
                // padding.
                Column(Modifier.fillMaxSize().padding(16.dp)) {
                    // Chapter cards and the optional Revelation button share one lazy list, spaced
                    // 12dp apart.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // One card per chapter number from 0 to maxLevel; locked cards are still
                        // clickable so they can trigger the unlock dialog.
                        items((0..maxLevel).toList()) { chapter ->
                            ChapterCard(
                                chapter = chapter,
                                isLocked = chapter > unlockedLevel.intValue,
                                onClick = {
                                    if (chapter > unlockedLevel.intValue) {
                                        // Locked chapter: offer the Patreon page for the next level
                                        errorDialogAction.value = {
                                            openPatreonForNextLevel(ctx, unlockedLevel.intValue)
                                        }
                                        // Setting the message is what makes the dialog at the
                                        // bottom of this function appear, and its confirm button
                                        // then runs the action stored just above.
                                        showErrorDialog.value = "Sorry, you need to buy the book to unlock more levels, My follower."
                                    } else {
                                        // Every chapter N starts on "chapter_N", so chapter 3
                                        // opens on "chapter_3".
                                        currentChapter.value = chapter
                                        nodeId.value = "chapter_$chapter"
                                        VNPrefs.setNode(ctx, nodeId.value) // Save the starting node for the selected chapter
                                    }
                                }
                            )
                        }

                        // Add the "Revelation" button when all chapters are complete
                        if (allChaptersCompleted) {
                            // Appended after the last chapter card, and present only while
                            // allChaptersCompleted holds.
                            item {
                                // Opens the reader on chapter 6 and the "end_game" node. The title
                                // logic in the reader decides whether chapter 6 reads as "The
                                // Revelation" or as a numbered chapter, depending on maxLevel.
                                Button(
                                    onClick = {
                                        currentChapter.value = 6 // Set current chapter to 6 for the end_game screen
                                        nodeId.value = "end_game"
                                        VNPrefs.setNode(ctx, nodeId.value)
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 8.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFD700), contentColor = Color.Black), // Gold color
                                    shape = RoundedCornerShape(12.dp)
                                ) {
                                    // Bold black label on the gold button so it stands apart from
                                    // the chapter cards.
                                    Text("The Revelation", fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            }
        }
    } else {
        // CHAPTER CONTENT SCREEN
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = when {
                                // The when takes the first match, so chapter 6 shows the
                                // Revelation title only while maxLevel is not 6. Chapters 1 to
                                // maxLevel get "/" + maxLevel appended: with maxLevel 5, chapter 3
                                // reads "Chapter 3/5".
                                currentChapter.value == 0 -> "Intro Chapter"
                                currentChapter.value == maxLevel -> "Chapter ${maxLevel} (Final)"
                                currentChapter.value == 6 -> "The Revelation" // Final screen title
                                else -> "Chapter ${currentChapter.value}"
                            } + if (currentChapter.value in 1..maxLevel) "/$maxLevel" else ""
                        )
                    },
                    navigationIcon = { NavigationIcon(openDrawer) },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color(0xFF140F18),
                        titleContentColor = ink,
                        navigationIconContentColor = ink
                    )
                )
            }
        ) { padding ->
            Surface(Modifier.fillMaxSize().background(bg).padding(padding)) {
                // The reader stacks the optional picture, a spacer and the story card inside 16dp
                // of padding.
                Column(Modifier.fillMaxSize().padding(16.dp)) {
                    // Nothing is drawn when the bitmap is null, so the story card moves up to the
                    // top.
                    bmp?.let {
                        // Cropped into a 240dp band with rounded corners, so tall or wide pictures
                        // fill the width without distortion.
                        Image(
                            bitmap = it,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(240.dp)
                                .clip(RoundedCornerShape(16.dp)),
                            contentScale = ContentScale.Crop
                        )
                    }
                    // Gap between the picture and the story card.
                    Spacer(Modifier.height(12.dp))
                    // The node id is passed along with the node's body and choices so VNCard can
                    // reset its remembered choice list whenever the player moves to another node.
                    VNCard(nodeId.value, violet, ink, node.body, info.value, node.choices,
                        onInfo = { msg -> info.value = msg },
                        onDie = {
                            VNPrefs.setNode(ctx, "intro")
                            nodeId.value = "intro"
                            info.value = null
                        },
                        onGoto = { dest ->
                            nodeId.value = dest
                            VNPrefs.setNode(ctx, dest)
                            if (dest == "end_chapter") {
                                // Falls back to 0 if the chapter is null. The Revelation screen
                                // runs with chapter 6, so ending it records "6" as completed.
                                // Leaving from the "intro" node after a death records nothing.
                                val completedChapter = currentChapter.value ?: 0
                                // node is still the value from this composition, i.e. the node
                                // whose choice was tapped, because the new nodeId has not been
                                // recomposed yet. Tapping "Return to the chapter list." on
                                // "c3_end" in chapter 3 therefore records 3, while the same choice
                                // on the "intro" node records nothing.
                                if (node.id != "intro") ChapterPrefs.addCompleted(ctx, completedChapter)
                                // Reloads from the preferences instead of editing the set locally,
                                // so allChaptersCompleted reflects exactly what was stored.
                                completedChapters.value = ChapterPrefs.getCompleted(ctx) // Update state

                                // Go back to the chapter list
                                currentChapter.value = null
                                // The saved node goes back to "intro" on leaving a chapter;
                                // opening any chapter later replaces it with that chapter's start
                                // node.
                                nodeId.value = "intro"
                                // The list is shown again from here, because currentChapter was
                                // set to null just above.
                                VNPrefs.setNode(ctx, nodeId.value)
                                // Clears any status text so it does not carry over into the next
                                // chapter.
                                info.value = null
                            }
                        })
                }
            }
        }
    }

    // LEVEL UNLOCK DIALOG
    if (showErrorDialog.value != null) {
        // Tapping outside the dialog only clears the message; the stored action is left in place
        // and is not run.
        AlertDialog(
            onDismissRequest = { showErrorDialog.value = null },
            confirmButton = {
                TextButton(onClick = ErrorDialogDismiss(errorDialogAction, showErrorDialog)) {
                    // The OK button takes its colour from the theme's primary colour, not from the
                    // fixed palette used elsewhere on this screen.
                    Text("OK", color = MaterialTheme.colorScheme.primary)
                }
            },
            title = { Text("Level Unlock") },
            text = { Text(showErrorDialog.value!!) }
        )
    }
}

/**
 * Draws one story node as a bordered card: the body text, one button per choice, and the red info
 * line when info is not null. A tapped choice is passed back up either through onDie when its
 * action is DIE or through onGoto with its target.
 */
@Composable private fun VNCard(nodeId:String, violet: Color, ink: Color, body:String, info:String?, choices: List<VNChoice>, onInfo:(String)->Unit, onDie:()->Unit, onGoto:(String)->Unit) {
    // Keyed on the node id and the choice list, so the remembered list is rebuilt whenever the
    // player moves to another node.
    val shownChoices = remember(nodeId, choices) { mutableStateOf(choices) }

    // Same violet border colour as the unlocked chapter cards, 2dp wide.
    Card(Modifier
        .fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1220)),
        border = BorderStroke(2.dp, violet)
    ) {
        // Body, choices and info line stack vertically inside 16dp of padding.
        Column(Modifier.padding(16.dp).fillMaxWidth()) {
            // softWrap lets long passages break across lines instead of being cut off at the
            // card's edge.
            Text(
                text = body,
                color = ink,
                fontSize = 16.sp,
                lineHeight = 22.sp,
                softWrap = true
            )
            // Gap between the body text and the first choice button.
            Spacer(Modifier.height(12.dp))

            // Buttons appear in list order, so the first choice in buildNode is drawn at the top.
            shownChoices.value.forEach { c ->
                // Death choices send the player back to the intro
                val onClick: () -> Unit = remember(onInfo, c, onDie, onGoto) {
                    {
                        // DIE wins even if the choice also has a target. A choice with neither a
                        // target nor DIE ends the chapter through "end_chapter".
                        if (c.action == VNAction.DIE) onDie()
                        else onGoto(c.target ?: "end_chapter")
                    }
                }
                // Each choice becomes a full-width outlined button with the choice text as its
                // label.
                ChoiceButton(text = c.text, onClick = onClick)
            }

            // Drawn below the choices only while info is not null.
            if (info != null) {
                // Smaller gap than the one above the choices, so the status line sits close to the
                // buttons.
                Spacer(Modifier.height(8.dp))
                // Red, smaller text so the status line stands apart from the story body.
                Text(
                    text = info,
                    color = Color(0xFFFF6B6B),
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )
            }
        }
    }
}

/**
 * One chapter of the list: its name (chapter 0 is the intro) and whether it is locked. A tap
 * calls onClick for locked chapters too, so the caller can offer the unlock dialog.
 */
@Composable
private fun ChapterCard(chapter: Int, isLocked: Boolean, onClick: () -> Unit) {
    // Grey replaces violet and ink on locked cards, for the border, the title and the status
    // label.
    val violet = Color(0xFF9C27B0); val ink = Color(0xFFEEDCFF); val grey = Color(0xFF8A7F90)
    // The card itself is the click target and takes the onClick it was given, whether or not it is
    // locked.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = if (isLocked) Color(0xFF1A161C) else Color(0xFF1A1220)),
        border = BorderStroke(2.dp, if (isLocked) grey else violet)
    ) {
        // Title on the left, taking all spare width through weight(1f), with the lock icon and
        // status label pushed to the right.
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Chapter 0 is labelled as the intro; every other number is shown as it is.
            Text(
                if (chapter == 0) "Intro Chapter" else "Chapter $chapter",
                color = if (isLocked) grey else ink,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            // The lock icon appears only on locked cards; unlocked cards show the status label
            // alone.
            if (isLocked) Icon(Icons.Filled.Lock, contentDescription = null, tint = grey)
            // Locked cards read "Locked" in grey; open ones read "Unlocked" in violet.
            Text(if (isLocked) "Locked" else "Unlocked", color = if (isLocked) grey else violet, fontSize = 14.sp)
        }
    }
}

/**
 * A full-width outlined choice button at least 56dp tall, so a label that wraps onto several lines
 * makes the button taller rather than clipping the text.
 */
@Composable
private fun ChoiceButton(text: String, onClick: () -> Unit) {
    // Read from the theme once, then used for both the text colour and the 1dp border.
    val primary = MaterialTheme.colorScheme.primary
    // The 4dp vertical padding applies around the button, which puts 8dp between neighbouring
    // choices.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .padding(vertical = 4.dp),
        shape = RoundedCornerShape(24.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Color(0xFF2A1A34),
            contentColor = primary
        ),
        border = BorderStroke(1.dp, primary),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // Font size and line height match the story body, so choices read at the same size as the
        // passage above them.
        Text(
            text = text,
            fontSize = 16.sp,
            lineHeight = 22.sp,
            softWrap = true
        )
    }
}

/**
 * Maps a node id to its image, text and choices. Arguments are positional: VNNode(id, image, body,
 * choices) and VNChoice(text, target, action). A choice's target must match an id here, or play falls
 * into the generic node below. chapter is read only by that fallback. The list screen calls this
 * with chapter 0 while no chapter is open.
 */
private fun buildNode(chapter: Int, id: String): VNNode = when(id){
    "intro" -> VNNode(
        id, "vn/adept_0.png",
        "The Sanctum is quiet. The Adept\u2019s gaze is patient. Begin again, but step with intention.",
        listOf(VNChoice("Return to the chapter list.", "end_chapter"))
    )

    // Chapter 0
    "chapter_0" -> VNNode(
        id, "vn/adept_0.png", "At the threshold, an Adept regards you. “All who seek Goddess Aira are welcome. But welcome is not permission. Permission is earned.”",
        listOf(
            VNChoice("How do I earn it?", "c0_how"),
            VNChoice("I already belong here.", "c0_belong"),
            VNChoice("This is dramatic nonsense.", null, VNAction.DIE)
        )
    )
    "c0_how" -> VNNode(
        id, "vn/adept_0.png", "“Through alignment,” she says. “Through consequence embraced. The Portal measures truth better than tongues do.”",
        listOf(
            VNChoice("I refuse tests.", null, VNAction.DIE),
            VNChoice("Measure me, then.", "c0_measure"),
            VNChoice("No measurements. Only faith.", "c0_faith")
        )
    )
    "c0_belong" -> VNNode(
        id, "vn/adept_0.png", "“Belonging is a verb,” the Adept replies. “Show it.” The air carries a faint chime as if metal remembered a vow.",
        listOf(
            VNChoice("Laugh and walk away.", null, VNAction.DIE),
            VNChoice("Kneel and wait for instruction.", "c0_kneel"),
            VNChoice("Stand and state your vow.", "c0_vow")
        )
    )
    "c0_kneel" -> VNNode(
        id, "vn/adept_0.png", "“Obedience is not collapse,” she whispers. “It’s coordination.” Her hand hovers over your crown like a benediction.",
        listOf(
            VNChoice("Whisper: Guide me.", "c0_guide"),
            VNChoice("Flinch away.", null, VNAction.DIE)
        )
    )
    "c0_guide" -> VNNode(
        id, "vn/adept_0.png", "A faint warmth at your scalp becomes a line of light down your spine.",
        listOf(
            VNChoice("Grab for her hand.", null, VNAction.DIE),
            VNChoice("Follow the line inward.", "c0_inward")
        )
    )
    "c0_inward" -> VNNode(
        id, "vn/adept_0.png", "The line of light finds a rhythm. It’s your own, but aligned.",
        listOf(
            VNChoice("Whisper thanks and rise.", "c0_end"),
            VNChoice("Demand a miracle.", null, VNAction.DIE)
        )
    )
    "c0_vow" -> VNNode(
        id, "vn/adept_0.png", "Your voice steadies: “I vow to trade comfort for clarity; my story for Her song.”",
        listOf(
            VNChoice("Revoke it half-heartedly.", null, VNAction.DIE),
            VNChoice("Seal it with breath on the sigil.", "c0_seal")
        )
    )
    "c0_seal" -> VNNode(
        id, "vn/adept_0.png", "The sigil drinks your breath and glows. The Adept nods as if a lock just clicked.",
        listOf(VNChoice("Ask what opened.", "c0_opened"), VNChoice("Bow in silence.", "c0_end"))
    )
    "c0_opened" -> VNNode(
        id, "vn/adept_0.png", "“You,” she says simply. “You opened.”",
        listOf(VNChoice("Smile, and begin Chapter 1 when ready.", "end_chapter"))
    )
    "c0_measure" -> VNNode(
        id, "vn/adept_0.png", "A sigil appears in light. “Repeat after me: Need is not a flaw. It’s a compass.”",
        listOf(VNChoice("Repeat with conviction.", "c0_compass"),
            VNChoice("Mutter it, barely audible.", "c0_mutter"),
            VNChoice("Stay silent.", null, VNAction.DIE)
        )
    )
    "c0_mutter" -> VNNode(
        id, "vn/adept_0.png", "She hears the smallness and refuses to punish it. “You can be louder next time.”",
        listOf(
            VNChoice("Stay small forever.", null, VNAction.DIE),
            VNChoice("Try again, louder.", "c0_compass")
        )
    )
    "c0_compass" -> VNNode(
        id, "vn/adept_0.png", "“Good,” the Adept smiles. “Need points to service the way hunger points to food.”",
        listOf(VNChoice("Ask the direction it points now.", "c0_point_now"),
            VNChoice("Say you need nothing.", null, VNAction.DIE)
        )
    )
    "c0_point_now" -> VNNode(
        id, "vn/adept_0.png", "“It points to practice,” she says. “Practice points to offering. Offering points to entry.”",
        listOf(VNChoice("Argue that entry should be free.", null, VNAction.DIE),
            VNChoice("Understood.", "c0_end")
        )
    )
    "c0_faith" -> VNNode(
        id, "vn/adept_0.png", "“Faith without practice is a pretty sleep,” she says. “Wake up.”",
        listOf(VNChoice("Wake. Ask for a first task.", "c0_task"),
            VNChoice("Pretend to wake and keep dreaming.", null, VNAction.DIE)
        )
    )
    "c0_task" -> VNNode(
        id, "vn/adept_0.png", "“Task one: Stop bargaining with reality. You either step, or you don’t.”",
        listOf(VNChoice("I step.", "c0_step"),
            VNChoice("I hesitate.", null, VNAction.DIE)
        )
    )
    "c0_step" -> VNNode(
        id, "vn/adept_0.png", "A corridor appears where there was only wall. “You see how doors love decisive feet,” she murmurs.",
        listOf(VNChoice("Walk through.", "c0_end"),
            VNChoice("Look back for approval.", null, VNAction.DIE)
        )
    )
    "c0_end" -> VNNode(
        id, "vn/adept_0.png", "“Now you know the nature of the path. Unlock subsequent chapters through the Portal; each level reveals more of this tale.”",
        listOf(VNChoice("Return to the chapter list.", "end_chapter"))
    )

    // Chapter 1
    "chapter_1" -> VNNode(
        id, "vn/adept_1.png", "Door One parts. Each veil removes a disguise. The air hums with unspoken law. What do you shed first?",
        listOf(
            VNChoice("My material possessions.", null, VNAction.DIE),
            VNChoice("My name, my history.", "c1_name"),
            VNChoice("My doubts, my fears.", "c1_doubt")
        )
    )
    "c1_name" -> VNNode(
        id, "vn/adept_1.png", "Names are cages. Without it, you’re potential. Two paths: steady light or honest shadow.",
        listOf(VNChoice("Follow the light.", "c1_light"),
            VNChoice("Embrace the shadow.", "c1_shadow")
        )
    )
    "c1_light" -> VNNode(
        id, "vn/adept_1.png", "Clarity bleaches your excuses. You see the next gate clearly, waiting beyond.", 
        listOf(VNChoice("Advance steadily toward it.", "c1_light2"),
            VNChoice("Linger, marveling at the clarity.", "c1_light_linger")
        )
    )
    "c1_light2" -> VNNode(
        id, "vn/adept_1.png", "Each step falls with purpose. The gate looms larger, an invitation without demand. A final doubt flickers like a dying ember.",
        listOf(
            VNChoice("Ignore the ember of doubt and press on.", "c1_gateface"),
            VNChoice("Let the doubt take root and halt you.", null, VNAction.DIE)
        )
    )
    "c1_light_linger" -> VNNode(
        id, "vn/adept_1.png", "Your pause stretches. The clarity you admired begins to blur at the edges as you stall.",
        listOf(
            VNChoice("Remain frozen until the vision fades.", null, VNAction.DIE),
            VNChoice("Shake off the trance and move forward.", "c1_light2")
        )
    )

    "c1_shadow" -> VNNode(
        id, "vn/adept_1.png", "Shadow doesn’t hide you; it reveals your contour. You stand more defined in the half-light.",
        listOf(
            VNChoice("Hold your outlined shape steady.", "c1_shadow2"),
            VNChoice("Dissolve into drama, losing all shape.", null, VNAction.DIE)
        )
    )
    "c1_shadow2" -> VNNode(
        id, "vn/adept_1.png", "The silhouette of Door One emerges in the gloom, drawn by the outline of your resolve.",
        listOf(
            VNChoice("Step toward the outlined gate without hesitation.", "c1_gateface"),
            VNChoice("Shrink back as uncertainty returns.", null, VNAction.DIE)
        )
    )
    "c1_doubt" -> VNNode(
        id, "vn/adept_1.png", "Fear is the anchor of the mundane. The Adept shows two altars.",
        listOf(
            VNChoice("Kneel at the stone altar.", "c1_stone"),
            VNChoice("Touch the silver altar.", "c1_silver")
        )
    )
    "c1_stone" -> VNNode(
        id, "vn/adept_1.png", "Foundation accepts you without applause. It’s enough. The stone beneath your knees grows warm.",
        listOf(
            VNChoice("Brag about your humility.", null, VNAction.DIE),
            VNChoice("Breathe deeply and rise.", "c1_stone2")
        )
    )
    "c1_stone2" -> VNNode(
        id, "vn/adept_1.png", "Rising from the altar, you find strength in humility. The Adept offers a slight nod.",
        listOf(
            VNChoice("Walk onward toward the gate.", "c1_gateface"),
            VNChoice("Pause, craving more approval.", null, VNAction.DIE)
        )
    )
    "c1_silver" -> VNNode(
        id, "vn/adept_1.png", "Reflection shows you your posture; you adjust it without shame. The silver altar hums softly.",
        listOf(
            VNChoice("Check your reflection again anxiously.", null, VNAction.DIE),
            VNChoice("Press your palms together and bow slightly.", "c1_silver2")
        )
    )
    "c1_silver2" -> VNNode(
        id, "vn/adept_1.png", "The humming intensifies as your posture aligns.",
        listOf(
            VNChoice("Step back with gratitude and move on.", "c1_gateface"),
            VNChoice("Smile smugly at your own reflection.", null, VNAction.DIE)
        )
    )
    "c1_gateface" -> VNNode( 
        id, "vn/adept_1.png", "The Adept taps a sigil. “Better. Door One loves those who don’t flinch.”",
        listOf(VNChoice("Finish Chapter 1.", "c1_end"))
    )
    "c1_end" -> VNNode(
        id, "vn/adept_1.png", "The first disguise is gone. You are raw but receptive.",
        listOf(VNChoice("Return to the chapter list.", "end_chapter"))
    )

    // Chapter 2
    "chapter_2" -> VNNode(
        id, "vn/adept_2.png", "Two doors gone. Absence gains texture; silence becomes presence. It asks for an offering.",
        listOf(
            VNChoice("Offer nothing.", null, VNAction.DIE),
            VNChoice("Offer a memory of triumph.", "c2_triumph"),
            VNChoice("Offer a secret shame.", "c2_shame")
        )
    )
    "c2_triumph" -> VNNode(
        id, "vn/adept_2.png", "Victory evaporates like a perfume—sweet, unnecessary.",
        listOf(
            VNChoice("Accept the lightness it leaves.", "c2_triumph2"),
            VNChoice("Clutch at the fading feeling of victory.", "c2_triumph_regret")
        )
    )
    "c2_triumph_regret" -> VNNode(
        id, "vn/adept_2.png", "Your regret clings to the memory’s echo, and the emptiness remains unfulfilled.",
        listOf(
            VNChoice("Release the regret; let the memory go.", "c2_triumph2"),
            VNChoice("Hold onto the regret.", null, VNAction.DIE)
        )
    )
    "c2_triumph2" -> VNNode( 
        id, "vn/adept_2.png", "A subtle emptiness remains, like a sky after a storm. It feels clean, full of possibility.",
        listOf(
            VNChoice("Welcome the weightlessness.", "c2_hollow_or_light"),
            VNChoice("Second-guess this freedom, reaching back for what’s gone.", null, VNAction.DIE)
        )
    )
    "c2_shame" -> VNNode(
        id, "vn/adept_2.png", "Shame dissolves and leaves a clean ache. The Adept nods.",
        listOf(
            VNChoice("Let the ache teach you.", "c2_shame2"),
            VNChoice("Try to numb the ache.", "c2_shame_numb"),
            VNChoice("Demand to be praised for your honesty.", null, VNAction.DIE)
        )
    )
    "c2_shame_numb" -> VNNode(
        id, "vn/adept_2.png", "You dull the ache, but in doing so, you dull yourself. The Adept’s eyes narrow.",
        listOf(
            VNChoice("Persist in escaping the pain.", null, VNAction.DIE),
            VNChoice("Allow the ache back in and listen to it.", "c2_shame2")
        )
    )
    "c2_shame2" -> VNNode(
        id, "vn/adept_2.png", "Held gently, the ache becomes a guide instead of a torment.",
        listOf(
            VNChoice("Let this ache guide your next step.", "c2_hollow_or_light"),
            VNChoice("Resent that pain still lingers.", null, VNAction.DIE)
        )
    )
    "c2_hollow_or_light" -> VNNode(
        id, "vn/adept_2.png", "“Attachments are anchors,” she says. “You’re lighter now. Will you float or flail?”",
        listOf(
            VNChoice("Float without struggle.", "c2_float"),
            VNChoice("Flail until exhausted.", null, VNAction.DIE)
        )
    )
    "c2_float" -> VNNode(
        id, "vn/adept_2.png", "Weightless doesn’t mean aimless. You drift with quiet control.",
        listOf(
            VNChoice("Ask to be carried across.", null, VNAction.DIE),
            VNChoice("Remain gently aloft on your own.", "c2_float2")
        )
    )
    "c2_float2" -> VNNode(
        id, "vn/adept_2.png", "Alone in open air, you realize the guidance was within you all along. You steer toward the next threshold.",
        listOf(VNChoice("Finish Chapter 2.", "c2_end"))
    )
    "c2_end" -> VNNode(
        id, "vn/adept_2.png", "The second veil is torn away. Breath feels more like permission than survival.",
        listOf(VNChoice("Return to the chapter list.", "end_chapter"))
    )

    // Chapter 3
    "chapter_3" -> VNNode(
        id, "vn/adept_3.png", "Third sigil warms beneath your palm. Not a brand—resonance. It tunes you.",
        listOf(
            VNChoice("Analyze it to death.", null, VNAction.DIE),
            VNChoice("Receive in quiet obedience.", "c3_quiet"),
            VNChoice("Receive with fervent prayer.", "c3_fervent")
        )
    )
    "c3_fervent" -> VNNode(
        id, "vn/adept_3.png", "Prayer is a temperature; you warm enough to move, not enough to burn.",
        listOf(
            VNChoice("Fan it into a blaze.", null, VNAction.DIE),
            VNChoice("Keep the flame low and steady.", "c3_fervent2")
        )
    )
    "c3_fervent2" -> VNNode(
        id, "vn/adept_3.png", "Heat spreads through your limbs, illuminating rather than consuming.",
        listOf(
            VNChoice("Let the warmth settle into stillness.", "c3_next"),
            VNChoice("Leap up, mistaking energy for urgency.", null, VNAction.DIE)
        )
    )
    "c3_quiet" -> VNNode(
        id, "vn/adept_3.png", "Silence becomes an instrument, not a muzzle. A single pure note hums in the quiet.",
        listOf(
            VNChoice("Savor the note in humility.", "c3_quiet2"),
            VNChoice("Announce the note proudly.", null, VNAction.DIE)
        )
    )
    "c3_quiet2" -> VNNode(
        id, "vn/adept_3.png", "As the sound fades, the living quiet remains. The Adept’s smile is small but present.",
        listOf(
            VNChoice("Hold yourself ready for the next note.", "c3_next"),
            VNChoice("Try to embellish the quiet with noise.", null, VNAction.DIE)
        )
    )
    "c3_next" -> VNNode(
        id, "vn/adept_3.png", "The Adept listens and smiles. “You’re in key more often than not.”",
        listOf(VNChoice("Finish Chapter 3.", "c3_end"))
    )
    "c3_end" -> VNNode(
        id, "vn/adept_3.png", "The veil of biology and thought thins. Purpose hums without static.",
        listOf(VNChoice("Return to the chapter list.", "end_chapter"))
    )

    // Chapter 4
    "chapter_4" -> VNNode(
        id, "vn/adept_4.png", "The fourth door sings. The strongest veil remains: the illusion of control.",
        listOf(
            VNChoice("Step back. I need a moment.", null, VNAction.DIE),
            VNChoice("Take her hand. I surrender.", "c4_take")
        )
    )
    "c4_take" -> VNNode(
        id, "vn/adept_4.png", "Her hand encloses yours. Surrender doesn’t erase you; it aims you.",
        listOf(
            VNChoice("Pull away, second-guessing.", null, VNAction.DIE),
            VNChoice("Grip her hand firmly in trust.", "c4_take2"),
            VNChoice("Allow your hand to remain limp.", "c4_take_reassure")
        )
    )
    "c4_take_reassure" -> VNNode(
        id, "vn/adept_4.png", "She feels your hesitance and tightens her grip gently, offering reassurance without words.",
        listOf(
            VNChoice("Squeeze her hand back, committing.", "c4_take2"),
            VNChoice("Withdraw your hand after all.", null, VNAction.DIE)
        )
    )
    "c4_take2" -> VNNode(
        id, "vn/adept_4.png", "A quiet pulse passes from her palm to your heart. In yielding control, you find it returned as guidance.",
        listOf(
            VNChoice("Try to take the lead back.", null, VNAction.DIE),
            VNChoice("Follow her gentle guidance.", "c4_aim"),
            VNChoice("Ask if you’re doing it right.", null, VNAction.DIE)
        )
    )
    "c4_aim" -> VNNode(
        id, "vn/adept_4.png", "She leads you to a brass lamp unlit in a niche. “Toward the next simple act,” she says. “Complexity is just memorized panic.”",
        listOf(
            VNChoice("Wait for her to light it.", null, VNAction.DIE),
            VNChoice("Light the lamp calmly yourself.", "c4_do"),
            VNChoice("Overthink the symbolism of the task.", null, VNAction.DIE)
        )
    )
    "c4_do" -> VNNode(
        id, "vn/adept_4.png", "The doing is smaller than the fear of doing.",
        listOf(VNChoice("Finish Chapter 4.", "c4_end"))
    )
    "c4_end" -> VNNode(
        id, "vn/adept_4.png", "Struggle quiets. The wheel keeps turning and you finally enjoy being a spoke.",
        listOf(VNChoice("Return to the chapter list.", "end_chapter"))
    )

    // Chapter 5
    "chapter_5" -> VNNode(
        id, "vn/adept_5.png", "The final door. Your hands do not tremble; they witness.",
        listOf(
            VNChoice("Step through the final gate.", "c5_gate"),
            VNChoice("Crack a joke to deflect.", null, VNAction.DIE)
        )
    )
    "c5_gate" -> VNNode(
        id, "vn/adept_5.png", "Inside: not glory, not doom—precision. The Adept lowers her hood by one deliberate inch.",
        listOf(
            VNChoice("Breathe and look.", "c5_look"),
            VNChoice("Ask for one more lesson.", "c5_lesson")
        )
    )
    "c5_lesson" -> VNNode(
        id, "vn/adept_5.png", "A faint smile. “Final lesson,” she says. “Keep the promise after the music ends.”",
        listOf(
            VNChoice("Promise only while she’s watching.", null, VNAction.DIE),
            VNChoice("Hesitate, doubting your resolve.", null, VNAction.DIE),
            VNChoice("Pledge sincerely to keep it always.", "c5_practice")
        )
    )
    "c5_look" -> VNNode(
        id, "vn/adept_5.png", "You hold the narrow seam of her unveiling without greed. The chamber brightens as if the light prefers restraint.",
        listOf(
            VNChoice("Hold the gaze without blinking.", "c5_reveal"),
            VNChoice("Lower your eyes, honoring the weight.", "c5_kneel"),
            VNChoice("Suspect this is just another illusion.", null, VNAction.DIE)
        )
    )
    "c5_reveal" -> VNNode(
        id, "vn/adept_5.png", "The seam widens in meaning rather than sight. A pattern of amethyst arcs across the air, mapping a discipline rather than a spectacle.",
        listOf(
            VNChoice("Accept the image as instruction, not reward.", "c5_mark"),
            VNChoice("Reach toward her, grasping for more.", null, VNAction.DIE)
        )
    )
    "c5_kneel" -> VNNode(
        id, "vn/adept_5.png", "The floor is cool, honest. Your forehead almost touches stone, and your breath becomes the metronome of the room.",
        listOf(
            VNChoice("Offer your vow in twelve quiet words.", "c5_vow_words"),
            VNChoice("Ask permission to speak first.", "c5_permission")
        )
    )
    "c5_vow_words" -> VNNode(
        id, "vn/adept_5.png", "Each word lands like a small, true weight. The air steadies around your mouth as if the room is listening with intent.",
        listOf(
            VNChoice("Layer the vow with flourishes and conditions.", null, VNAction.DIE),
            VNChoice("Keep the vow simple and binding.", "c5_mark")
        )
    )
    "c5_permission" -> VNNode(
        id, "vn/adept_5.png", "She inclines her head by a degree. The invitation is plain and entire.",
        listOf(
            VNChoice("Speak the vow softly and complete it.", "c5_mark"),
            VNChoice("Change your mind mid-sentence.", null, VNAction.DIE)
        )
    )
    "c5_mark" -> VNNode(
        id, "vn/adept_5.png", "She traces a small sigil on the inside of your wrist. It does not glow; it remembers.",
        listOf(
            VNChoice("Wipe it away to keep options open.", null, VNAction.DIE),
            VNChoice("Accept the mark as accountability.", "c5_silence")
        )
    )
    "c5_silence" -> VNNode(
        id, "vn/adept_5.png", "Silence returns, not empty but stocked with meaning. The lamp of your attention stands lit without flame.",
        listOf(VNChoice("Finish Chapter 5.", "c5_end"))
    )
    "c5_practice" -> VNNode(
        id, "vn/adept_5.png", "“Practice is a shape in time,” she adds. “Shape time and it will shape you back.”",
        listOf(
            VNChoice("Ask for a sign instead of a schedule.", null, VNAction.DIE),
            VNChoice("Name three practices you will keep.", "c5_practice_names")
        )
    )
    "c5_practice_names" -> VNNode(
        id, "vn/adept_5.png", "You name them: one for morning, one for noon, one for night. The room notes each with a soft, approving pulse.",
        listOf(
            VNChoice("Anchor them into your days without drama.", "c5_mark"),
            VNChoice("Leave them vague and inspirational.", null, VNAction.DIE)
        )
    )
    "c5_end" -> VNNode(
        id, "vn/adept_5.png", "Amethyst light floods the chamber as the final veil lifts. Goddess Aira unveiled – stands before you. A key turns in the silence.",
        listOf(VNChoice("Return to the chapter list.", "end_chapter"))
    )
    // End Game
    "end_game" -> VNNode(
        id, "vn/end.png", "Welcome Home My follower",
        listOf(VNChoice("Return to the chapter list.", "end_chapter"))
    )
    else -> VNNode(
        id, if (chapter == 0) "vn/adept_0.png" else "vn/adept_${chapter}.png", 
        "The Sanctum is quiet. Choose your path with intention.", 
        listOf(VNChoice("Return to the chapter list.", "end_chapter"))
    )
}

// Utility: open the Patreon link for the next level
fun openPatreonForNextLevel(ctx: Context, currentLevel: Int) {
    // Indexes the link list by the current unlocked level, so with level 2 the entry at index 2 is
    // used. A level past the end of the list falls back to the last entry, and an empty list falls
    // back to the fixed address.
    val url = PATREON_LINKS.getOrNull(currentLevel) ?: PATREON_LINKS.lastOrNull() ?: "https://www.patreon.com/example_creator"
    // FLAG_ACTIVITY_NEW_TASK allows the view intent to be started even when ctx is not an
    // Activity.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // If no installed app can handle the view intent, startActivity throws
    // ActivityNotFoundException, and this function does not catch it.
    ctx.startActivity(intent)
}
