/*
 * Routes list item clicks to one of three behaviours picked by the kind given at construction. An
 * album click either hands the clicked media item back to the caller as the activity result or
 * opens it in the full-size fragment. An application click either launches the app or returns its
 * package and class as a shortcut result. Every other kind treats the target as a contacts
 * selector and propagates the selection. Each branch casts the target to its own fragment type, so
 * kind and target must agree or the cast throws.
 */
package app.selector

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.seldelin.photos.PhotosActivity
import com.seldelin.photos.fragments.PhotosAlbumFragment
import com.seldelin.photos.fragments.PhotosFullSizeFragment
import com.seldelin.shared.BaseApplication
import com.seldelin.shared.activity.BaseActivity
import com.seldelin.shared.applications.fragment.SharedApplicationsSelectorFragment
import com.seldelin.shared.applications.provider.model.Application
import com.seldelin.shared.contacts.fragment.SharedContactsSelectorFragment
import com.seldelin.shared.contacts.provider.model.Contact
import app.media2.MediaItem
import app.media2.MediaScanner
import app.selector2.SelectorViewModel
import applications.ApplicationNotFoundHandler
import base.ViewModelFragment
import com.seldelin.photos.R
import launcher.AppLauncher
import market.MarketOpener
import utils.AppUtils

/**
 * Both constructor arguments are copied into the fields in init, and kind is read again on every
 * click.
 */
class SelectorItemClickListener(target: ViewModelFragment<*>, kind: Int) : AdapterView.OnItemClickListener {
	@JvmField
	val target : ViewModelFragment<*>
	@JvmField
	val kind : Int

	/* When an item of the list is clicked on. */
	override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
		// ALBUM_KIND is 0 and APPLICATION_KIND is 1, so a kind of 2 lands in the else branch and
		// casts the target to SharedContactsSelectorFragment.
		when (kind) {
			ALBUM_KIND -> {
				// Pick (photos) album.
				(target as PhotosAlbumFragment).let {
					// Only use the activity while it is still alive.
					val fragmentActivity = it.activity
					// A finishing or destroyed activity yields null, so no result is set and no
					// fragment is shown on it.
					val activity = if (fragmentActivity == null || fragmentActivity.isFinishing || fragmentActivity.isDestroyed) null else fragmentActivity as BaseActivity

					// -----------------

					if (activity == null) {
						// Because let is inline, this return leaves onItemClick itself, not just
						// the lambda.
						return
					}

					val action = activity.intent.action

					// -----------------

					// Check for gallery pick intent action.
					if ("com.seldelin.intent.action.photos.gallery.pick" == action) {
						// Return the picked item as the activity result.

						val resultIntent = Intent()

						// The adapter position indexes the list MediaScanner.getItems builds from
						// the album view model, with the same arguments as the full-size branch
						// below, so both branches resolve a position to the same item.
						val uri = MediaScanner.getItems((activity as PhotosActivity).isPhotoGalleryPickIntentAction(), false, it.viewModel as AlbumViewModel).get(position) as MediaItem

						resultIntent.setData(uri.uri)

						resultIntent.putExtra("com.seldelin.intent.extra.photos.any.pick.file.name", uri.displayName)
						resultIntent.putExtra("com.seldelin.intent.extra.photos.any.pick.file.type", uri.mimeType)

						// When the activity has a parent activity, the result is set on the parent
						// instead of on the activity itself.
						if (activity.parent == null) {
							activity.setResult(Activity.RESULT_OK, resultIntent)
						} else {
							activity.parent.setResult(Activity.RESULT_OK, resultIntent)
						}

						// -----------------

						// Close the activity.
						activity.finish()
					} else {
						// Hand the clicked item to the full size view.
						ViewModelProvider(it.requireActivity())[PhotoViewModel::class.java].let { viewModel ->
							viewModel.media = null
							// The full-size fragment shown next reads its item from this
							// activity-scoped view model.
							viewModel.media = MediaScanner.getItems((activity as PhotosActivity).isPhotoGalleryPickIntentAction(), false, it.viewModel as AlbumViewModel).get(position) as MediaItem
						}
						(it.requireActivity() as BaseActivity).showFragment(
								R.drawable.navbar_button_icon_photos_album,
								PhotosFullSizeFragment::class.java, true)
					}
				}
			}
			APPLICATION_KIND -> {
				(target as SharedApplicationsSelectorFragment).let {
					// A null item from the adapter skips the whole branch, so the click does
					// nothing.
					val application = it.adapter.getItem(position) as Application?

					if (application != null) {
						// Clearing the active state is attempted before any launch, and a failure
						// there is ignored so the launch still goes ahead.
						try {
							(it.activity as BaseActivity?)?.setActiveState(false)
						} catch (e: Exception) { }

						try {
							// Comparing with true sends both a null and a false value to the else
							// branch.
							if ((it.viewModel as SelectorViewModel).directLaunch.value == true) {
								try {
									// A null package info sends the application to
									// ApplicationNotFoundHandler instead of launching it.
									if (MarketOpener.getPackageInfo(application.packageName) == null) {
										ApplicationNotFoundHandler.handle(application)
									} else {
										AppLauncher.launch(application.packageName)
									}
								} catch (e_: ActivityNotFoundException) {
									ApplicationNotFoundHandler.handle(application)
								}
							} else {
								// Launch the application.

								try {
									if (MarketOpener.getPackageInfo(application.packageName) == null) {
										ApplicationNotFoundHandler.handle(application)
									} else {
										// Only the shortcut-selection action returns the package
										// and class name as a result; any other action starts the
										// application's launch intent.
										val action = it.requireActivity().intent

										// -----------------

										// Check for "select app shortcut" intent action.
										if ("com.seldelin.intent.action.applications.select.app.shortcut" == action.action) {
											val resultIntent = Intent()

											resultIntent.putExtra("com.seldelin.intent.extra.applications.select.app.shortcut.package", application.packageName)
											resultIntent.putExtra("com.seldelin.intent.extra.applications.select.app.shortcut.class", application.className)

											if (it.requireActivity().parent == null) {
												it.requireActivity().setResult(Activity.RESULT_OK, resultIntent)
											} else {
												it.requireActivity().parent.setResult(Activity.RESULT_OK, resultIntent)
											}

											// Clear the action.
											action.setAction("")

											// -----------------

											// Close the activity.
											it.requireActivity().finish()
										} else {
											it.startActivity(application.launchIntent)
										}
									}
								} catch (e: ActivityNotFoundException) {
									// This catch comes before the general one, so a missing launch
									// target goes to the not-found handler, while other failures
									// show a toast ending with the app label.
									ApplicationNotFoundHandler.handle(application)
								} catch (e: Exception) {
									// Display an error message.
									AppUtils.showToast(Toast.LENGTH_LONG, BaseApplication.instance.getString(R.string.shared_applications_selector_fragment_app_launch_error)+application.label)
								}
							}
						} catch (e: Exception) {}
					}
				}
			}
			else -> {
				(target as SharedContactsSelectorFragment<*>).let {
					// Get the contact at the clicked position.
					val contact = it.adapter.getItem(position)

					// -----------------

					if (contact == null) {
						// A null contact is logged and reported by a short toast, and no selection
						// change is propagated.
						BaseApplication.logException("SharedContactsSelectorFragment.onCreateView.onItemClick", Exception("Null contact item!"))

						// Display an error message.
						AppUtils.showToast(Toast.LENGTH_SHORT, it.getString(R.string.shared_error))
					} else {
						// The cast only checks the item's type; the contact itself is not passed
						// on.
						contact as Contact

						// Propagate the selection change.
						it.onSelectionChanged()
					}
				}
			}
		}
	}

	init {
		this.target = target
		this.kind = kind
	}

	/**
	 * Only two kinds are named; the contacts branch takes any other value.
	 */
	companion object {
		// App item kind.
		const val APPLICATION_KIND: Int = 1
		// Album kind.
		const val ALBUM_KIND: Int = 0
	}
}
