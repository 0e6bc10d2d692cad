package data;

import bundle.BaseBundle;

/**
 * The wallet app's reply to getUserMappingId: {"mappingId": "..."}.
 */
public final class UserMappingResponse extends BaseBundle {

}
