/*
 * Lists the four states an image import can take.
 */
package com.pelrabex.app.model

enum class ImageImportStatus {
    PENDING,
    PROCESSING,
    COMPLETED,
    FAILED,
}
