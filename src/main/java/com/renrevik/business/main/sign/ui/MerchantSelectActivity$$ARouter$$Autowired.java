/*
 * Copies the int extra "from" from the launching intent into the activity's from field, keeping
 * the field's current value when the extra is absent.
 */
package com.renrevik.business.main.sign.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MerchantSelectActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MerchantSelectActivity substitute = (MerchantSelectActivity)target;
    substitute.from = substitute.getIntent().getIntExtra("from", substitute.from);
  }
}
