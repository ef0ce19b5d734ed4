// Stand-in for Firestore's @DocumentId: marks the field that toObject fills with the document id
// (and that is left out when an object is written).
package com.google.firebase.firestore

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DocumentId
