package reflection

/** The first Kotlin annotation of [type]. */
fun firstAnnotation(type: Class<*>): Annotation = type.kotlin.annotations.first()
