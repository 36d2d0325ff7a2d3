/*
 * Describes the app's HTTP API so that Retrofit can build a proxy. The proxy turns each method
 * call into a POST request: the @Body is serialized by the instance's converter, and the reply is
 * converted into the declared model from apimodels. Data goes from the caller's map, through the
 * returned Call, into that model. Nothing here keeps state between calls. Many endpoints share a
 * response model, so one parsing branch can handle several of them.
 */
package co.id.minerel.services

import co.id.minerel.services.apimodels.AuctionDetailResponse
import co.id.minerel.services.apimodels.AuctionListResponse
import co.id.minerel.services.apimodels.AvatarResponse
import co.id.minerel.services.apimodels.Bankresp
import co.id.minerel.services.apimodels.BannerResponse
import co.id.minerel.services.apimodels.BeliNplRespnse
import co.id.minerel.services.apimodels.BidListResponse
import co.id.minerel.services.apimodels.BidResponse
import co.id.minerel.services.apimodels.CheckUserResponse
import co.id.minerel.services.apimodels.ConfirmTrxResponse
import co.id.minerel.services.apimodels.ContentResponse
import co.id.minerel.services.apimodels.ItemDetailResponse
import co.id.minerel.services.apimodels.ItemImagesResponse
import co.id.minerel.services.apimodels.LoginRequest
import co.id.minerel.services.apimodels.LotHistoryResponse
import co.id.minerel.services.apimodels.LotResponse
import co.id.minerel.services.apimodels.NplListResponse
import co.id.minerel.services.apimodels.NplPricingResponse
import co.id.minerel.services.apimodels.NplResponse
import co.id.minerel.services.apimodels.ProfileResponse
import co.id.minerel.services.apimodels.PromoResponse
import co.id.minerel.services.apimodels.RegMember
import co.id.minerel.services.apimodels.Register
import co.id.minerel.services.apimodels.RewardList
import co.id.minerel.services.apimodels.TempatLelangResp
import co.id.minerel.services.apimodels.TrxListResponse
import co.id.minerel.services.apimodels.UnpaidMemberResp
import co.id.minerel.services.apimodels.UnpaidNplResp
import co.id.minerel.services.apimodels.UnpaidPelunasanResp
import co.id.minerel.services.apimodels.UnpaidResp
import co.id.minerel.services.apimodels.UpdateProfileResponse
import co.id.minerel.services.apimodels.VaBcaResp
import co.id.minerel.services.apimodels.VaResp
import co.id.minerel.services.apimodels.VersionResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit endpoint declarations. Every call is a POST, and each path is resolved against the base
 * URL of the Retrofit instance that creates this interface. Most bodies are a Map of strings, so
 * numbers and ids must be turned into strings before they are sent. Several methods share one path
 * but parse the reply into a different type: getLotList and getAuctionLotList both post to
 * auction_lot_list, and three unpaid-list methods post to auction/get_billing_new. The caller
 * picks the response model by choosing the method, so the request body has to ask for the data
 * that matches that model. login and lock return Call<Any>, so their replies come back untyped
 * and the caller must check the shape itself. A returned Call can be executed or enqueued only
 * once; clone it before retrying.
 */
interface ApiServices {

    @POST("content")
    @Headers("Content-Type: application/json")
    fun content(@Body body: Map<String, String?>?): Call<ContentResponse>

    @POST("list_bank")
    @Headers("Content-Type: application/json")
    fun bank(@Body body: Map<String, String?>?): Call<Bankresp>

    /**
     * This is the only method with a typed request object, so the JSON field names come from how
     * LoginRequest serializes, not from map keys.
     */
    @POST("users_login")
    @Headers("Content-Type: application/json")
    fun login(@Body body: LoginRequest?): Call<Any>

    /**
     * Takes a string map, unlike login, although both return untyped replies.
     */
    @POST("lock")
    @Headers("Content-Type: application/json")
    fun lock(@Body body: Map<String, String?>?): Call<Any>

    /**
     * The signup reply is parsed into Register, a model no other method here uses.
     */
    @POST("users_signup")
    @Headers("Content-Type: application/json")
    fun register(@Body body: Map<String, String?>?): Call<Register>

    /**
     * forgot, reset and updateProfile all parse into UpdateProfileResponse, so one handler for
     * that type can process each of their replies.
     */
    @POST("users_forgot")
    @Headers("Content-Type: application/json")
    fun forgot(@Body body: Map<String, String?>?): Call<UpdateProfileResponse>

    @POST("users_reset")
    @Headers("Content-Type: application/json")
    fun reset(@Body body: Map<String, String?>?): Call<UpdateProfileResponse>


    /**
     * Posts to users_profile; ProfileResponse is not shared with the users_biodata update call.
     */
    @POST("users_profile")
    @Headers("Content-Type: application/json")
    fun getUser(@Body body: Map<String, String?>?): Call<ProfileResponse>

    @POST("users_biodata")
    @Headers("Content-Type: application/json")
    fun updateProfile(@Body body: Map<String, String?>?): Call<UpdateProfileResponse>

    @POST("users_avatar")
    @Headers("Content-Type: application/json")
    fun avatar(@Body body: Map<String, String?>?): Call<AvatarResponse>

    /**
     * Like every method here, this returns a non-null Call. Only the parsed body is nullable, so
     * callers need no null check on the Call itself.
     */
    @POST("item_images")
    @Headers("Content-Type: application/json")
    fun getItemImages(@Body body: Map<String, String?>?): Call<ItemImagesResponse>

    /**
     * getAuctionList, getLotList and getAuctionLotList all parse into AuctionListResponse, so one
     * parsing branch can take any of their results.
     */
    @POST("auction_list")
    @Headers("Content-Type: application/json")
    fun getAuctionList(@Body body: Map<String, String?>?): Call<AuctionListResponse>


    /**
     * Same path and same response type as getAuctionLotList, so both methods produce equivalent
     * Calls for the same body.
     */
    @POST("auction_lot_list")
    @Headers("Content-Type: application/json")
    fun getLotList(@Body body: Map<String, String?>?): Call<AuctionListResponse>

    /**
     * AuctionDetailResponse differs from LotResponse, which getLotDetail uses.
     */
    @POST("auction_detail")
    @Headers("Content-Type: application/json")
    fun getAuctionDetail(@Body body: Map<String, String?>?): Call<AuctionDetailResponse>


    @POST("item_detail")
    @Headers("Content-Type: application/json")
    fun getItemDetail(@Body body: Map<String, String?>?): Call<ItemDetailResponse>

    /**
     * Each execution posts one bid, so running a cloned Call again sends the same body a second
     * time.
     */
    @POST("bid")
    @Headers("Content-Type: application/json")
    fun bid(@Body body: Map<String, String?>?): Call<BidResponse>

    /**
     * Parses into BidListResponse, not into the BidListModel holder in the models package.
     */
    @POST("bid_list")
    @Headers("Content-Type: application/json")
    fun bidList(@Body body: Map<String, String?>?): Call<BidListResponse>

    /**
     * getLotDetail and getLotDetailLive post to different paths but both parse into LotResponse,
     * so switching between them needs no change in parsing.
     */
    @POST("lot_auction_detail")
    @Headers("Content-Type: application/json")
    fun getLotDetail(@Body body: Map<String, String?>?): Call<LotResponse>

    @POST("lot_auction_detail_live")
    @Headers("Content-Type: application/json")
    fun getLotDetailLive(@Body body: Map<String, String?>?): Call<LotResponse>


    /**
     * Shares ItemImagesResponse with getItemImages while posting to the separate lot_item_images
     * path.
     */
    @POST("lot_item_images")
    @Headers("Content-Type: application/json")
    fun getLotItemImages(@Body body: Map<String, String?>?): Call<ItemImagesResponse>

    @POST("check_version")
    @Headers("Content-Type: application/json")
    fun checkVersion(@Body body: Map<String, String?>?): Call<VersionResponse>

    @POST("users_expired")
    @Headers("Content-Type: application/json")
    fun checkUser(@Body body: Map<String, String?>?): Call<CheckUserResponse>


    /**
     * getNpl and getListNpl use different paths and different models, NplResponse and
     * NplListResponse.
     */
    @POST("get_npl")
    @Headers("Content-Type: application/json")
    fun getNpl(@Body body: Map<String, String?>?): Call<NplResponse>

    @POST("reward_list")
    @Headers("Content-Type: application/json")
    fun rewardList(@Body body: Map<String, String?>?): Call<RewardList>

    /**
     * rewardClaim, memberNpl, pelunasan and registerMember all parse into RegMember, so one result
     * check can serve those four calls.
     */
    @POST("reward_claim")
    @Headers("Content-Type: application/json")
    fun rewardClaim(@Body body: Map<String, String?>?): Call<RegMember>

    @POST("tempat_lelang")
    @Headers("Content-Type: application/json")
    fun getLocation(@Body body: Map<String, String?>?): Call<TempatLelangResp>

    @POST("trx_list")
    @Headers("Content-Type: application/json")
    fun trxList(@Body body: Map<String, String?>?): Call<TrxListResponse>

    @POST("confirm_trx")
    @Headers("Content-Type: application/json")
    fun confirmTrx(@Body body: Map<String, String?>?): Call<ConfirmTrxResponse>


    /**
     * Posts to request_reguler; the reply is RegMember, shared with three other calls.
     */
    @POST("request_reguler")
    @Headers("Content-Type: application/json")
    fun memberNpl(@Body body: Map<String, String?>?): Call<RegMember>


    @POST("npl_pricing")
    @Headers("Content-Type: application/json")
    fun nplPricing(@Body body: Map<String, String?>?): Call<NplPricingResponse>


    /**
     * A path containing a slash is appended under the base URL's path: a base ending in api/ gives
     * api/doku/register_va. Retrofit requires the base URL to end with a slash.
     */
    @POST("doku/register_va")
    @Headers("Content-Type: application/json")
    fun regVa(@Body body: Map<String, String?>?): Call<VaResp>

    /**
     * Uses VaBcaResp, a model separate from VaResp, so the replies of regVa and regVaBca are
     * parsed differently.
     */
    @POST("bca/payment_va_bca")
    @Headers("Content-Type: application/json")
    fun regVaBca(@Body body: Map<String, String?>?): Call<VaBcaResp>

    /**
     * beliNplPrem and beliNplReg post to different paths but share BeliNplRespnse, so one handler
     * can read either reply.
     */
    @POST("npl_beli_premium")
    @Headers("Content-Type: application/json")
    fun beliNplPrem(@Body body: Map<String, String?>?): Call<BeliNplRespnse>


    @POST("npl_beli_reguler")
    @Headers("Content-Type: application/json")
    fun beliNplReg(@Body body: Map<String, String?>?): Call<BeliNplRespnse>

    @POST("promo")
    @Headers("Content-Type: application/json")
    fun promo(@Body body: Map<String, String?>?): Call<PromoResponse>

    @POST("auction_lot_list")
    @Headers("Content-Type: application/json")
    fun getAuctionLotList(@Body body: Map<String, String?>?): Call<AuctionListResponse>

    @POST("users_hist")
    @Headers("Content-Type: application/json")
    fun lotHistory(@Body body: Map<String, String?>?): Call<LotHistoryResponse>

    /**
     * Posts to request_pelunasan; the reply shares RegMember with the reward and membership calls.
     */
    @POST("request_pelunasan")
    @Headers("Content-Type: application/json")
    fun pelunasan(@Body body: Map<String, String?>?): Call<RegMember>


    @POST("users_membership")
    @Headers("Content-Type: application/json")
    fun registerMember(@Body body: Map<String, String?>?): Call<RegMember>


    @POST("banner")
    @Headers("Content-Type: application/json")
    fun banner(@Body body: Map<String, String?>?): Call<BannerResponse>

    /**
     * Posts to get_list_npl, a different path from the get_npl path used by getNpl.
     */
    @POST("get_list_npl")
    @Headers("Content-Type: application/json")
    fun getListNpl(@Body body: Map<String, String?>?): Call<NplListResponse>

    /**
     * Uses auction/get_billing, without the _new suffix, and its own UnpaidResp model, so it
     * shares no path with the three calls below.
     */
    @POST("auction/get_billing")
    @Headers("Content-Type: application/json")
    fun unpaidList(@Body body: Map<String, String?>?): Call<UnpaidResp>

    @POST("auction/get_billing_new")
    @Headers("Content-Type: application/json")
    fun unpaidListMember(@Body body: Map<String, String?>?): Call<UnpaidMemberResp>

    /**
     * Built exactly like unpaidListMember except for the reply model, UnpaidNplResp.
     */
    @POST("auction/get_billing_new")
    @Headers("Content-Type: application/json")
    fun unpaidListNpl(@Body body: Map<String, String?>?): Call<UnpaidNplResp>

    /**
     * Third method on auction/get_billing_new; it parses into UnpaidPelunasanResp.
     */
    @POST("auction/get_billing_new")
    @Headers("Content-Type: application/json")
    fun unpaidListPelunasan(@Body body: Map<String, String?>?): Call<UnpaidPelunasanResp>


}
