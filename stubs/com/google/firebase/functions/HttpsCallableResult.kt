// Stand-in for Firebase Functions' HttpsCallableResult: the plain data a callable returned.
package com.google.firebase.functions

class HttpsCallableResult internal constructor(val data: Any?)
