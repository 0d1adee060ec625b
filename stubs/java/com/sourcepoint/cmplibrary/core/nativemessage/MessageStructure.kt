// Stand-in for the Sourcepoint consent SDK (not served): native message payload, never produced by the stand-in.
package com.sourcepoint.cmplibrary.core.nativemessage

class MessageStructure
