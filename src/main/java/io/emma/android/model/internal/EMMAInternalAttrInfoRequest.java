/*
 * Immediate "user"/"attribution_info" request that carries only the device; it extends
 * EMMATransmitObject rather than the observable base and sets no listener or custom id.
 */
package io.emma.android.model.internal;

public class EMMAInternalAttrInfoRequest extends EMMATransmitObject {

   public EMMAInternalAttrInfoRequest(EMMADevice emmaDevice) {

      setDevice(emmaDevice);
      setType(getType());
      setAction(getAction());
   }

   @Override
   public boolean isImmediateOperation() {
      return true;
   }

   @Override
   public boolean removeOnError() {
      return true;
   }

   @Override
   public String getAction() {
      return "attribution_info";
   }

   @Override
   public String getType() {
      return "user";
   }
}
