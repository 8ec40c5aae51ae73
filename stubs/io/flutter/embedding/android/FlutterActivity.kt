// Stands in for the Flutter engine's FlutterActivity, which no registry here serves: a plain Activity.
package io.flutter.embedding.android

import android.app.Activity

/**
 * Unlike Flutter's FlutterActivity, this one starts no engine and shows no Flutter view.
 */
open class FlutterActivity : Activity()
