package kd.swc.pcs.business.costallot.service;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Converts amounts between currencies with an exchange-rate table, whose rows hold fromcurrency,
 * tocurrency, effectdate and rate.
 */
public class PCSAllotExrateService {

    /**
     * The amount in the target currency at the rate in force on the date: the row of that currency
     * pair with the latest effectdate not after it. The same currency converts unchanged.
     */
    public BigDecimal getExratedAmount(Long fromCurrencyId, Long toCurrencyId, Date date, Long exrateTableId,
            BigDecimal amount) {
        if (Objects.equals(fromCurrencyId, toCurrencyId)) {
            return amount;
        }
        DynamicObject exrateTable = BusinessDataServiceHelper.loadSingle(exrateTableId, "bd_exratetable");
        DynamicObject rateRow = exrateTable.getDynamicObjectCollection("entryentity").stream()
                .filter(row -> row.getLong("fromcurrency.id") == fromCurrencyId
                        && row.getLong("tocurrency.id") == toCurrencyId && !row.getDate("effectdate").after(date))
                .max(Comparator.comparing(row -> row.getDate("effectdate")))
                .orElseThrow(() -> new IllegalStateException("no exchange rate from currency " + fromCurrencyId
                        + " to " + toCurrencyId + " in force on " + date));
        return amount.multiply(rateRow.getBigDecimal("rate"));
    }
}
