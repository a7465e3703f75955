/*
 * Builds the app's root UI: a dark Material theme, a modal navigation drawer, and one of three
 * screens chosen by a remembered destination value. Drawer items change that value and then close
 * the drawer. Each screen is handed two callbacks: one opens the drawer and one returns to HOME.
 * Opening and closing the drawer are suspend calls, so they run in a coroutine scope tied to this
 * composition. DrawerScreen and NavigationIcon give a screen a top bar whose menu button calls the
 * openDrawer it is handed.
 */
package com.dranelia.goddessaira

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dranelia.goddessaira.ui.home.HomeScreen
import com.dranelia.goddessaira.ui.portal.PortalScreen
import com.dranelia.goddessaira.ui.vn.VisualNovelScreen
import kotlinx.coroutines.launch

@Composable
fun RootApp() {
    // DrawerItem and DrawerScreen repeat these hex values as their own literals, so a palette
    // change must be made in each place.
    val purple = Color(0xFF9C27B0)
    val bgBlack = Color(0xFF0F0A12)
    val textWhite = Color(0xFFEEDCFF)

    // remember keeps this across recompositions only. When the activity is recreated, the
    // destination starts again at HOME.
    var current by remember { mutableStateOf(NavDest.HOME) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // drawerState.open and close are suspend functions, so every drawer toggle launches a
    // coroutine in this scope.
    val scope = rememberCoroutineScope()
    // The same lambda is passed as goHome to every screen, so any screen's home action resets the
    // destination.
    val goToHome: () -> Unit = { current = NavDest.HOME }

    // Back button: if not Home, go to Home; on Home the press is consumed
    BackHandler(enabled = true) {
        // Setting current causes a recomposition, and the when block below then composes the HOME
        // screen in place of the previous one.
        if (current != NavDest.HOME) current = NavDest.HOME
    }

    // Only these six colour roles are set; every other role keeps the darkColorScheme defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = purple,
            onPrimary = textWhite,
            background = bgBlack,
            onBackground = textWhite,
            surface = Color(0xFF140F18),
            onSurface = textWhite
        )
    ) {
        // The drawer is driven by the same drawerState that the close button, the drawer items and
        // openDrawer change. Swipe gestures update that state too.
        ModalNavigationDrawer(
                drawerContent = {
                ModalDrawerSheet(
                drawerContainerColor = Color(0xFF130B17),
                drawerContentColor = textWhite
                                ) {
                                    // The Box puts the title and the close button on one row.
                                    // Their align modifiers (CenterStart and CenterEnd) override
                                    // the box's TopStart default.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(start = 16.dp, top = 12.dp, end = 12.dp, bottom = 16.dp),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                            Text(
                                text = "Goddess Aira",
                                color = purple,
                                fontSize = 22.sp,
                                modifier = Modifier.align(Alignment.CenterStart)
                            )
                            // Close drawer button at top-right
                            IconButton(onClick = { scope.launch { drawerState.close() } }, modifier = Modifier.align(Alignment.CenterEnd)) {
                                Icon(Icons.Filled.Close, contentDescription = "Close Menu")
                            }
                        }

                    // current changes at once, while close runs as an animation in a coroutine.
                    // Picking the destination already shown only closes the drawer.
                    DrawerItem(NavDest.HOME, current) { current = it; scope.launch { drawerState.close() } }
                    DrawerItem(NavDest.PORTAL, current) { current = it; scope.launch { drawerState.close() } }
                    DrawerItem(NavDest.NOVEL, current) { current = it; scope.launch { drawerState.close() } }
                }
            },
            drawerState = drawerState
        ) {
            // This lambda is rebuilt on each recomposition of the drawer content and handed to
            // whichever screen is shown.
            val openDrawer: () -> Unit = { scope.launch { drawerState.open() } }
            // Only one branch is composed at a time. Switching destinations removes the old screen
            // from composition, so any state it remembered is lost.
            when (current) {
                NavDest.HOME -> HomeScreen(
                    openDrawer = openDrawer,
                    goHome = goToHome
                )
                NavDest.PORTAL -> PortalScreen(
                    openDrawer = openDrawer,
                    goHome = goToHome
                )
                NavDest.NOVEL  -> VisualNovelScreen(
                    openDrawer = openDrawer,
                    goHome = goToHome
                )
            }
        }
    }
}

@Composable
private fun DrawerItem(dest: NavDest, current: NavDest, onClick: (NavDest) -> Unit) {
    // Selected and unselected items share the same text colour, so only the container colour shows
    // which item is current.
    NavigationDrawerItem(
        label = { Text(dest.title) },
        selected = current == dest,
        onClick = { onClick(dest) },
        modifier = Modifier.padding(horizontal = 8.dp),
        colors = NavigationDrawerItemDefaults.colors(
            selectedContainerColor = Color(0x332A1A34),
            unselectedContainerColor = Color.Transparent,
            selectedTextColor = Color(0xFFEEDCFF),
            unselectedTextColor = Color(0xFFEEDCFF)
        )
    )
}

/** A screen of the drawer: a top bar titled [title] whose menu icon opens the drawer, over [content]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DrawerScreen(title: String, openDrawer: () -> Unit, content: @Composable () -> Unit) {
    val bgBlack = Color(0xFF0F0A12)
    // The scaffold's inner padding is applied inside the Surface, so the content starts below the
    // top bar. The background and the Surface colour both use bgBlack.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { NavigationIcon(openDrawer) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF140F18),
                    titleContentColor = Color(0xFFEEDCFF),
                    navigationIconContentColor = Color(0xFFEEDCFF)
                )
            )
        }
    ) { padding ->
        Surface(Modifier.fillMaxSize().background(bgBlack).padding(padding), color = bgBlack) { content() }
    }
}

/** Menu icon of a screen's top bar: opens the drawer. */
@Composable
internal fun NavigationIcon(openDrawer: () -> Unit) {
    // The content description gives screen readers a label for this icon-only button.
    IconButton(onClick = openDrawer) { Icon(Icons.Filled.Menu, contentDescription = "Open Menu") }
}
