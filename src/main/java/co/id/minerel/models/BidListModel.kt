/*
 * Holds a replaceable list of Bid objects, empty by default.
 */
package co.id.minerel.models

import co.id.minerel.services.apimodels.Bid

data class BidListModel(var bidList: List<Bid> = ArrayList())
