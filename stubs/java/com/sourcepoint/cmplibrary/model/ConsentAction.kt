// Stand-in for the Sourcepoint consent SDK (not served).
package com.sourcepoint.cmplibrary.model

import com.sourcepoint.cmplibrary.model.exposed.ActionType

interface ConsentAction {
    val actionType: ActionType
}

enum class PMTab { DEFAULT }
