/*
 * Groups static factory methods that create Android platform objects: builders and requests for
 * ad-selection and custom-audience types, plus one accessibility value. Every method except the
 * empty one runs a single constructor and returns the result unchanged. No fields are shared, so
 * calls need no particular order.
 */
package androidx.emoji2.text;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.ReportImpressionRequest;
import android.adservices.common.AdData;
import android.adservices.customaudience.CustomAudience;
import android.adservices.customaudience.JoinCustomAudienceRequest;
import android.adservices.customaudience.LeaveCustomAudienceRequest;
import android.adservices.customaudience.TrustedBiddingData;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Map;

public final class ConcurrencyHelpers$Handler28Impl$$ExternalSyntheticApiModelOutline0 {
   /**
    * Each call returns a new builder, and nothing is set on it here.
    */
   public static AdSelectionConfig.Builder createAdSelectionConfigBuilder() {
      return new AdSelectionConfig.Builder();
   }

   /**
    * Passes only the selection id, while the next method also forwards an AdSelectionConfig.
    */
   public static ReportImpressionRequest createReportImpressionRequest(long adSelectionId) {
      return new ReportImpressionRequest(adSelectionId);
   }

   public static ReportImpressionRequest createReportImpressionRequestWithConfig(long adSelectionId, AdSelectionConfig adSelectionConfig) {
      return new ReportImpressionRequest(adSelectionId, adSelectionConfig);
   }

   public static void noOp() {
   }

   public static AdData.Builder createAdDataBuilder() {
      return new AdData.Builder();
   }

   public static CustomAudience.Builder createCustomAudienceBuilder() {
      return new CustomAudience.Builder();
   }

   public static JoinCustomAudienceRequest.Builder createJoinCustomAudienceRequestBuilder() {
      return new JoinCustomAudienceRequest.Builder();
   }

   public static LeaveCustomAudienceRequest.Builder createLeaveCustomAudienceRequestBuilder() {
      return new LeaveCustomAudienceRequest.Builder();
   }

   public static TrustedBiddingData.Builder createTrustedBiddingDataBuilder() {
      return new TrustedBiddingData.Builder();
   }

   /**
    * The map is raw-typed, so its key and value types are not checked at compile time and reach
    * the constructor as given.
    */
   public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map map) {
      return new AccessibilityNodeInfo.TouchDelegateInfo(map);
   }
}
