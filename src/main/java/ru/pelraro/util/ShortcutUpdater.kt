/*
 * Maintains the app's dynamic launcher shortcuts through ShortcutManager on API 25 (N_MR1) and
 * newer; below that, every public method returns at once. Each update builds a fresh list that
 * starts with the compose, write-to-myself and send-photo shortcuts. A callback then appends
 * contact shortcuts, either rebuilt from extras kept on the published ones or made from a given
 * contact list. Finally all old dynamic shortcuts are removed and the new list is added. Items are
 * added only while a mailbox profile exists and the list is under the per-activity limit.
 */
package ru.pelraro.util

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Icon
import android.os.Build
import android.os.PersistableBundle
import android.support.annotation.RequiresApi
import com.my.mail.R
import java.util.LinkedList
import ru.pelraro.config.ConfigurationProvider
import ru.pelraro.data.contact.Contact
import ru.pelraro.imageloader.ImageLoaderRepository
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.writemail.SharingActivity
import ru.pelraro.ui.writemail.WriteActivity
import ru.pelraro.utils.Locator

class ShortcutUpdater(private val context: Context) {

    /**
     * This order sets the order in which default shortcuts are added, and so which ones survive
     * when the platform limit is below three.
     */
    private val shortcutFactories = arrayOf(
            WriteMessageShortcut(),
            WriteToMyselfShortcut(),
            SendPhotoShortcut())


    /**
     *  update shortcuts list
     *
     */
    @Synchronized
    fun updateShortcuts() {
        // Keeps the contact shortcuts already published by rebuilding them from their stored
        // extras and placing them after the defaults, which also refreshes their avatars.
        updateShortcutsWith { oldShortcuts: List<ShortcutInfo>, newShortcuts: MutableList<ShortcutInfo>, maxShortcutsCount: Int ->
            restoreContactShortcuts(oldShortcuts, newShortcuts, maxShortcutsCount)
        }
    }

    /**
     *  Rewrite contact shortcuts with account shortcuts
     */
    @Synchronized
    fun updateContactShortcuts(contacts: List<Contact>) {
        // Previously published contact shortcuts are dropped. The given contacts fill the slots
        // left after the defaults, in list order. Example: with a limit of 5 and three defaults,
        // only the first two of five contacts get shortcuts.
        updateShortcutsWith { _: List<ShortcutInfo>, newShortcuts: MutableList<ShortcutInfo>, maxShortcutsCount: Int ->
            addContactShortcuts(contacts, newShortcuts, maxShortcutsCount)
        }
    }

    /**
     *  check if we have at list 1 account
     */
    private fun hasMailbox(): Boolean {
        // Looks up CommonDataManager through Locator on each call. A null profile makes every add
        // step skip its shortcut.
        return Locator.from(context).locate(CommonDataManager::class.java).mailboxContext.profile != null
    }

    /**
     * The old list is read before any change so the callback can use its extras. All old ids are
     * removed before the new list is added, so the published set ends up being exactly the new
     * list. A null ShortcutManager ends the update silently.
     */
    private fun updateShortcutsWith(block: (oldShortcuts: List<ShortcutInfo>, newShortcuts: MutableList<ShortcutInfo>, maxShortcutsCount: Int) -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
        val shortcutManager = context.getSystemService(ShortcutManager::class.java) ?: return
        val oldShortcuts = shortcutManager.dynamicShortcuts
        val newShortcuts = LinkedList<ShortcutInfo>()

        // One platform limit caps defaults and contacts together.
        val maxShortcuts = shortcutManager.maxShortcutCountPerActivity
        addDefaultShortcuts(newShortcuts, maxShortcuts)

        block(oldShortcuts, newShortcuts, maxShortcuts)

        // This collects the ids of every previously published dynamic shortcut, defaults included,
        // so the whole set is replaced.
        val ids = oldShortcuts.mapTo(ArrayList(oldShortcuts.size)) { it.id }

        shortcutManager.removeDynamicShortcuts(ids)
        shortcutManager.addDynamicShortcuts(newShortcuts)
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun addDefaultShortcuts(shortcutsList: MutableList<ShortcutInfo>, maxShortcutsCount: Int) {
        // hasMailbox is queried again for each factory. With no profile nothing is added, so the
        // update ends up removing every dynamic shortcut.
        for (shortcutFactory in shortcutFactories) {
            if (hasMailbox() && shortcutsList.size < maxShortcutsCount) {
                shortcutsList.add(shortcutFactory.build(context))
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun addContactShortcuts(contacts: List<Contact>, shortcutsList: MutableList<ShortcutInfo>, maxShortcutsCount: Int) {
        // Contacts beyond the remaining capacity are skipped. Two contacts with the same email
        // produce the same shortcut id.
        for (contact in contacts) {
            if (hasMailbox() && shortcutsList.size < maxShortcutsCount) {
                shortcutsList.add(ContactShortcut.fromContact(contact).build(context))
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun restoreContactShortcuts(shortcuts: List<ShortcutInfo>, shortcutsList: MutableList<ShortcutInfo>, maxShortcutsCount: Int) {
        // Only shortcuts whose id contains the contact prefix are considered. Any whose extras
        // lack an email or display name are dropped, and the rest are rebuilt in the order
        // ShortcutManager returned them.
        val contactShortcuts = filterContactShortcuts(shortcuts)
        for (shortcutInfo in contactShortcuts) {
            if (hasMailbox() && shortcutsList.size < maxShortcutsCount) {
                val shortcut = ContactShortcut.fromBundle(shortcutInfo.extras)
                shortcut?.let {
                    shortcutsList.add(it.build(context))
                }
            }
        }
    }

    /**
     * Removes only the write-to-myself entry, by its fixed id, and leaves every other dynamic
     * shortcut in place.
     */
    fun removeWriteToMyselfShortcut() = removeShortcut(ShortcutType.WRITE_TO_MYSELF.id)

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun findShortcut(shortcuts: List<ShortcutInfo>, id: String): ShortcutInfo? {
        for (shortcutInfo in shortcuts) {
            if (shortcutInfo.id == id) {
                return shortcutInfo
            }
        }

        return null
    }

    private fun removeShortcut(id: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
        val shortcutManager = context.getSystemService(ShortcutManager::class.java) ?: return
        val shortcuts = shortcutManager.dynamicShortcuts
        val shortcut = findShortcut(shortcuts, id)
        // Nothing is removed when the shortcut is not currently published.
        shortcut?.let {
            val shortcutsToRemove = ArrayList<String>()
            shortcutsToRemove.add(it.id)
            shortcutManager.removeDynamicShortcuts(shortcutsToRemove)
        }
    }

    /**
     * Removes every dynamic shortcut whose id contains the contact prefix and leaves the default
     * shortcuts published.
     */
    fun removeContactShortcuts() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
        val shortcutManager = context.getSystemService(ShortcutManager::class.java) ?: return
        val shortcuts = shortcutManager.dynamicShortcuts
        val contactShortcuts = filterContactShortcuts(shortcuts)

        val shortcutsIds = contactShortcuts.mapTo(ArrayList(contactShortcuts.size)) { it.id }

        shortcutManager.removeDynamicShortcuts(shortcutsIds)
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun filterContactShortcuts(shortcuts: List<ShortcutInfo>): List<ShortcutInfo> {
        val contactShortcuts = LinkedList<ShortcutInfo>()
        for (shortcutInfo in shortcuts) {
            if (shortcutInfo.id.contains(ShortcutType.WRITE_TO_CONTACT.id)) {
                contactShortcuts.add(shortcutInfo)
            }
        }
        return contactShortcuts
    }

    /**
     * id is the published shortcut id, and contact shortcuts append the email to it. rank goes to
     * setRank, and every contact shortcut shares rank 4.
     */
    private enum class ShortcutType(val id: String, val rank: Int) {
        WRITE_MESSAGE("write_message_id", 1),
        WRITE_TO_MYSELF("write_to_myself_id_", 2),
        SEND_PHOTO("send_photo_id", 3),
        WRITE_TO_CONTACT("write_to_contact_id_", 4)
    }

    /**
     * Base for one shortcut kind. It supplies the id and rank from its ShortcutType and leaves
     * building the ShortcutInfo to subclasses.
     */
    private abstract class ShortcutFactory(private val shortcutType: ShortcutType) {
        open fun shortcutId() = shortcutType.id

        fun rank() = shortcutType.rank

        @RequiresApi(Build.VERSION_CODES.N_MR1)
        abstract fun build(context: Context): ShortcutInfo

        @RequiresApi(Build.VERSION_CODES.N_MR1)
        protected fun applyAvatarIcon(context: Context, builder: ShortcutInfo.Builder, email: String?, name: String?) {
            val contactAvatar: BitmapDrawable? = email?.let {
                Locator.from(context)
                        .locate(ImageLoaderRepository::class.java)
                        .getAccountLoader(email)
                        .getDrawable(name, context)
            }
            val bitmap: Bitmap = if (contactAvatar == null)
                BitmapFactory.decodeResource(context.resources, R.drawable.avatar)
            else
                contactAvatar.bitmap
            // A transparent ARGB_8888 bitmap of the same size receives the masked result.
            val output: Bitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)

            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)

            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            // The radius is half the width. For a 100x80 bitmap, the radius of 50 reaches past the
            // top and bottom edges, so the canvas edges clip the circle there.
            canvas.drawCircle(bitmap.width / 2f, bitmap.height / 2f,
                    bitmap.width / 2f, paint)
            // SRC_IN keeps source pixels only where the circle was drawn, so everything outside it
            // stays transparent.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, rect, rect, paint)

            builder.setIcon(Icon.createWithBitmap(output))
        }
    }

    /**
     * Shortcut for writing to one contact. The email is required and makes the id unique per
     * address, the name is optional and goes to the avatar lookup, and the display name is the
     * label.
     */
    private class ContactShortcut(private val email: String,
                                  private val name: String?,
                                  private val displayName: String) : ShortcutFactory(ShortcutType.WRITE_TO_CONTACT) {

        override fun shortcutId() = super.shortcutId() + email

        companion object {
            fun fromContact(contact: Contact): ContactShortcut {
                return ContactShortcut(contact.email, contact.name, contact.displayName)
            }

            fun fromBundle(bundle: PersistableBundle?): ContactShortcut? {
                return bundle?.let {
                    // Returns null when the bundle is null or when the email or display name is
                    // missing. The name may be absent.
                    NullSafeInvoker.ifBothNonNull(it.getString(EXTRA_EMAIL), it.getString(EXTRA_DISPLAY_NAME)) { email: String, displayName: String ->  //display name can't be null
                        ContactShortcut(email, it.getString(EXTRA_NAME), displayName)
                    }
                }
            }

            /**
             * Writes the three fields under the same keys fromBundle reads, so a built shortcut
             * can be rebuilt from its extras.
             */
            fun toBundle(shortcut: ContactShortcut, bundle: PersistableBundle) {
                bundle.putString(EXTRA_EMAIL, shortcut.email)
                bundle.putString(EXTRA_NAME, shortcut.name)
                bundle.putString(EXTRA_DISPLAY_NAME, shortcut.displayName)
            }

            private const val EXTRA_EMAIL = "contact_shortcut_extra_email"
            private const val EXTRA_NAME = "contact_shortcut_extra_name"
            private const val EXTRA_DISPLAY_NAME = "contact_shortcut_extra_display_name"
        }

        @RequiresApi(Build.VERSION_CODES.N_MR1)
        override fun build(context: Context): ShortcutInfo {
            // Opens SharingActivity with an ACTION_SEND plain-text intent addressed to the
            // contact, limited to this app's package.
            val intent = WriteActivity.createIntentForAction(Intent.ACTION_SEND)
                    .setClass(context, SharingActivity::class.java)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .setType("text/plain")
                    .setPackage(context.packageName)
                    .putExtra(Intent.EXTRA_EMAIL, arrayOf(email))

            val builder = ShortcutInfo.Builder(context, shortcutId())
                    .setShortLabel(displayName)
                    .setLongLabel(displayName)
                    .setIntent(intent)
                    .setRank(rank())

            // These extras are what restoreContactShortcuts reads back on the next update.
            val bundle = PersistableBundle()
            toBundle(this, bundle)
            builder.setExtras(bundle)

            applyAvatarIcon(context, builder, email, name)
            return builder.build()

        }
    }

    private class WriteMessageShortcut : ShortcutFactory(ShortcutType.WRITE_MESSAGE) {

        @RequiresApi(Build.VERSION_CODES.N_MR1)
        override fun build(context: Context): ShortcutInfo {
            // The action and label come from string resources, and the icon is a bundled drawable
            // with no avatar masking.
            val intent = WriteActivity.createIntentForAction(context.getString(R.string.action_new_mail))
                    .addCategory(Intent.CATEGORY_DEFAULT)

            return ShortcutInfo.Builder(context, shortcutId())
                    .setShortLabel(context.getString(R.string.compose))
                    .setLongLabel(context.getString(R.string.compose))
                    .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_compose))
                    .setIntent(intent)
                    .setRank(rank())
                    .build()

        }
    }

    private class SendPhotoShortcut : ShortcutFactory(ShortcutType.SEND_PHOTO) {

        @RequiresApi(Build.VERSION_CODES.N_MR1)
        override fun build(context: Context): ShortcutInfo {
            // Same shape as the compose shortcut, with its own action, label and icon resources.
            val intent = WriteActivity.createIntentForAction(context.getString(R.string.action_new_mail_photo))
                    .addCategory(Intent.CATEGORY_DEFAULT)

            return ShortcutInfo.Builder(context, shortcutId())
                    .setShortLabel(context.getString(R.string.mapp_photo_and_send))
                    .setLongLabel(context.getString(R.string.mapp_photo_and_send))
                    .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_photo))
                    .setIntent(intent)
                    .setRank(rank())
                    .build()
        }

    }

    private class WriteToMyselfShortcut : ShortcutFactory(ShortcutType.WRITE_TO_MYSELF) {
        @RequiresApi(Build.VERSION_CODES.N_MR1)
        override fun build(context: Context): ShortcutInfo {
            val action = context.getString(R.string.action_filled_from_shortcut)

            val intent = WriteActivity.createIntentForAction(action)
                    .addCategory(Intent.CATEGORY_DEFAULT)

            val locator = Locator.from(context)
            val shortcutConfig = locator.locate(ConfigurationProvider::class.java)
                    .configuration
                    .mailToMyselfConfig

            // A configuration flag picks between the two letter icons.
            val isMailShortcut = shortcutConfig.isMailShortcut

            val shortName = context.getString(R.string.mail_to_myself_from_shortcut)

            val icon = if (isMailShortcut) R.drawable.letter_to_yourself else R.drawable.letter_to_yourself_with_pencil

            val builder = ShortcutInfo.Builder(context, shortcutId())
                    .setShortLabel(shortName)
                    .setLongLabel(shortName)
                    .setIcon(Icon.createWithResource(context, icon))
                    .setIntent(intent)
                    .setRank(rank())

            // The current login is passed as both email and name for the avatar lookup. A null
            // login leads to the bundled avatar.
            val email = locator.locate(CommonDataManager::class.java).getCurrentLogin()

            applyAvatarIcon(context, builder, email, email)
            return builder.build()
        }
    }

}
