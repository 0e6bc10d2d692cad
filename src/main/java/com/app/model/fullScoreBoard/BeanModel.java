package com.app.model.fullScoreBoard;

import com.app.appbase.AppBaseModel;

/**
 * One team's side of an innings (InningsModel); no screen reads its fields yet.
 */
public class BeanModel extends AppBaseModel {
}
