/*
 * Copies the "haveMerchant" boolean from a MainActivity's launching Intent into its haveMerchant
 * field when ARouter injection runs; the target must be a MainActivity or the cast throws.
 */
package com.renrevik.business.main;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MainActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MainActivity substitute = (MainActivity)target;
    // The field's current value is passed as the default, so a missing extra leaves it unchanged.
    substitute.haveMerchant = substitute.getIntent().getBooleanExtra("haveMerchant", substitute.haveMerchant);
  }
}
