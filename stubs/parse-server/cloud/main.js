// Stand-in for the hosted Parse backend of the app: the Cloud Code functions the app
// calls, written from its callers. SMS, e-mail and Slack are not sent but recorded in StandInOutbox;
// billing (Stripe) answers unpaid/declined unless a test sets Config standInBillingPaid = true.
// Errors are Parse.Error whose message is JSON {code, message}, as the app's CloudResponse reads it.
const crypto = require('crypto');

const M = { useMasterKey: true };
const SEARCH_RADIUS_KM = 50;
const DECLINED = 'El pago ha sido rechazado';

function fail(code, message) {
  throw new Parse.Error(code, JSON.stringify({ code, message }));
}

function me(req) {
  if (!req.user) fail(Parse.Error.INVALID_SESSION_TOKEN, 'Sesión no válida');
  return req.user;
}

async function billingPaid() {
  return (await Parse.Config.get(M)).get('standInBillingPaid') === true;
}

async function getOrFail(className, id, include = []) {
  const q = new Parse.Query(className);
  include.forEach((k) => q.include(k));
  const obj = id ? await q.get(String(id), M).catch(() => null) : null;
  if (!obj) fail(Parse.Error.OBJECT_NOT_FOUND, 'No se ha encontrado el elemento');
  return obj;
}

// A new object with the given fields, leaving out the undefined ones.
function make(className, fields) {
  return new Parse.Object(className, Object.fromEntries(Object.entries(fields).filter(([, v]) => v !== undefined)));
}

// Read access for the given users (and everyone when publicRead); write access too when write.
function aclFor(users, { publicRead = false, write = true } = {}) {
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(publicRead);
  users.filter(Boolean).forEach((u) => { acl.setReadAccess(u.id, true); acl.setWriteAccess(u.id, write); });
  return acl;
}

function record(channel, to, text, extra = {}) {
  return make('StandInOutbox', { channel, to, text, ...extra }).save(null, M);
}

// The push goes through parse-server (recorded in _PushStatus and by push-adapter.js).
function push(user, alert) {
  const where = new Parse.Query(Parse.Installation).equalTo('user', user);
  return Parse.Push.send({ where, data: { alert, title: 'the app', badge: 'Increment', sound: 'default' } }, M)
    .catch((e) => console.error(`push: ${e.message}`));
}

// A file the app uploaded to this server, referenced by the URL it got back.
function ownFile(url) {
  const prefix = `${Parse.serverURL}/files/${Parse.applicationId}/`;
  if (typeof url !== 'string' || !url.startsWith(prefix)) fail(141, 'Archivo no válido');
  return Parse.File.fromJSON({ __type: 'File', name: decodeURIComponent(url.slice(prefix.length)), url });
}

/* ---------- Sign-in by phone: the 6-digit code is the password; the SMS is recorded ---------- */

async function sendCode(user, phone) {
  const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  user.setPassword(code);
  await user.save(null, M);
  await record('sms', phone, `Tu código de verificación de the app es ${code}`, { code, user });
  return user.id;
}

Parse.Cloud.define('registerUser', async ({ params }) => {
  const phone = String(params.phone || '').replace(/\s/g, '');
  if (!/^\+?\d{9,15}$/.test(phone)) fail(141, 'Número de teléfono no válido');
  if (await new Parse.Query(Parse.User).equalTo('Phone', phone).first(M)) fail(202, 'Ya existe un usuario con ese teléfono');
  const user = new Parse.User({ username: `phone-${crypto.randomUUID()}`, password: crypto.randomUUID(), Phone: phone });
  await user.save(null, M);
  // The app treats username == objectId as "name not chosen yet" and logs in with the objectId.
  user.setUsername(user.id);
  return sendCode(user, phone);
});

Parse.Cloud.define('logInUser', async ({ params }) => {
  const user = await getOrFail('_User', params.userId);
  const phone = String(params.phone || '');
  if (!user.get('Phone') || !phone.endsWith(user.get('Phone'))) fail(141, 'El teléfono no coincide');
  return sendCode(user, user.get('Phone'));
});

Parse.Cloud.define('acceptTerms', async (req) => {
  await me(req).save({ Terms: new Date() }, M);
  return true;
});

Parse.Cloud.define('closeSessionAndroid', async (req) => {
  const inst = req.params.currentInstaId
    && await new Parse.Query(Parse.Installation).get(req.params.currentInstaId, M).catch(() => null);
  if (inst && req.user && inst.get('user') && inst.get('user').id === req.user.id) {
    inst.unset('user');
    await inst.save(null, M);
  }
  return true;
});

/* ---------- Messages that are recorded instead of sent ---------- */

Parse.Cloud.define('sendEmailRegisterJober', async (req) => {
  me(req);
  const { userName, joberEmail } = req.params;
  await record('email', joberEmail, `¡Hola ${userName}! Bienvenido a the app.`, { user: req.user });
  return true;
});

Parse.Cloud.define('sendEmailCertification', async (req) => {
  const user = await me(req).fetch(M);
  await record('email', 'certificacion', `${user.get('Name')} (${user.get('Phone')}) solicita la certificación oro`, { user });
  return true;
});

Parse.Cloud.define('sendSlackSubscriptionExpired', async (req) => {
  const user = await me(req).fetch(M);
  await record('slack', 'suscripciones', `Suscripción caducada de ${user.get('Name')} (${user.get('Phone')}), plan ${req.params.subscriptionPlanId}`, { user });
  return true;
});

Parse.Cloud.define('setCampainClick', async ({ params, user }) => {
  await make('CampainClick', { from: params.from, userId: params.userId, campainId: params.campainId, User: user }).save(null, M);
  return true;
});

/* ---------- Jobs: search, price, buy, bid, report, delete, fixed-job signature ---------- */

Parse.Cloud.define('searchJobsForJober', async (req) => {
  const user = await me(req).fetch(M);
  if (!user.get('Location')) return '[]';
  const tasks = await new Parse.Query('Task').equalTo('User', user).limit(1000).find(M);
  const bought = await new Parse.Query('Notifications').equalTo('FromUser', user).equalTo('Type', 'aceptoT').limit(10000).find(M);
  const jobs = await new Parse.Query('Jobs')
    .equalTo('State', 'abierto')
    .containedIn('Type', tasks.map((t) => t.get('Type')))
    .withinKilometers('Location', user.get('Location'), SEARCH_RADIUS_KM, false)
    .notContainedIn('objectId', bought.filter((n) => n.get('Jobs')).map((n) => n.get('Jobs').id))
    .descending('createdAt').limit(200).find(M);
  return JSON.stringify(jobs.map((j) => ({ objectId: j.id })));
});

// Credits a job costs: its own nLeads, else its sub-vertical's or vertical's Leads, else 1.
function leadsFor(job) {
  if (Number.isInteger(job.get('nLeads'))) return job.get('nLeads');
  const v = [job.get('Subvertical'), job.get('Vertical')].find((o) => o && Number.isInteger(o.get('Leads')));
  return v ? v.get('Leads') : 1;
}

Parse.Cloud.define('calculateNLeadsForJob', async ({ params }) => leadsFor(await getOrFail('Jobs', params.jobId, ['Vertical', 'Subvertical'])));

// Checks and charges the jober's credits (subscribers pay nothing) and enrols them in the job.
async function enrol(req, bid) {
  const user = await me(req).fetch(M);
  const job = await getOrFail('Jobs', req.params.jobId, ['Vertical', 'Subvertical']);
  if (job.get('State') !== 'abierto') fail(801, 'Este trabajo ya no está disponible');
  if ((bid ? 'bid' : 'lead') !== (job.get('JobType') === 'bid' ? 'bid' : 'lead')) fail(141, 'Tipo de trabajo no válido');
  if ((user.get('Level') || 1) < (job.get('Level') || 0)) fail(801, 'Necesitas un nivel de certificación mayor');
  const already = await new Parse.Query('Notifications').equalTo('FromUser', user).equalTo('Jobs', job).equalTo('Type', 'aceptoT').first(M);
  if (already) fail(801, 'Ya tienes este trabajo');
  const sub = user.get('UserSubscription') && await user.get('UserSubscription').fetch(M).catch(() => null);
  if (!(sub && sub.get('Active'))) {
    const nLeads = leadsFor(job);
    if ((user.get('nJobs') || 0) < nLeads) fail(801, 'No tienes saldo suficiente');
    user.increment('nJobs', -nLeads);
  }
  const client = job.get('CreatedBy');
  if (bid) await bid.setACL(aclFor([user], { publicRead: true })).save({ Job: job, Jober: user }, M);
  const notification = make('Notifications', {
    FromUser: user, ToUser: client, Jobs: job, Type: 'aceptoT', Hidden: false, Read: false, Bid: bid || undefined,
  });
  notification.setACL(aclFor([user, client], { publicRead: true }));
  await notification.save(null, M);
  job.increment('nJober');
  await job.save(null, M);
  if (job.get('TotalSlots') && job.get('nJober') >= job.get('TotalSlots')) await job.save({ State: 'full' }, M);
  await user.save(null, M);
  if (client) await push(client, `${user.get('Name')} ${bid ? 'ha pujado por' : 'quiere hacer'} tu trabajo`);
  return { notificationId: notification.id, nJobs: user.get('nJobs') || 0 };
}

Parse.Cloud.define('buyJobForJober', (req) => enrol(req, null));

Parse.Cloud.define('bidJobForJober', async (req) => {
  const price = Number(req.params.bidPrice);
  if (!(price > 0)) fail(141, 'Precio no válido');
  return enrol(req, new Parse.Object('Bid', { Price: price, Availability: Number(req.params.availability) }));
});

async function ownEnrolment(user, jobId) {
  const n = await new Parse.Query('Notifications').equalTo('FromUser', user).equalTo('Type', 'aceptoT')
    .equalTo('Jobs', Parse.Object.extend('Jobs').createWithoutData(String(jobId))).first(M);
  if (!n) fail(Parse.Error.OBJECT_NOT_FOUND, 'No tienes este trabajo');
  return n;
}

Parse.Cloud.define('reportJob', async (req) => {
  const user = me(req);
  const job = await getOrFail('Jobs', req.params.jobId);
  await new Parse.Object('JobReport', { Job: job, User: user }).save(null, M);
  await record('slack', 'incidencias', `Trabajo ${job.id} (${job.get('Title')}) reportado por ${user.id}`, { user });
  return true;
});

Parse.Cloud.define('unsuscribeJober', async (req) => {
  await (await ownEnrolment(me(req), req.params.idJob)).save({ Hidden: true }, M);
  return true;
});

Parse.Cloud.define('saveSignatureForFixedJob', async (req) => {
  const fixed = await getOrFail('FixedInfo', req.params.fixedId);
  await ownEnrolment(me(req), fixed.get('Job') && fixed.get('Job').id);
  const sig = req.params.signature;
  await fixed.save({ Signature: ownFile(sig instanceof Parse.File ? sig.url() : undefined) }, M);
  return true;
});

/* ---------- Certification requests (reviewed by staff) ---------- */

const SECTIONS = { nifImages: 'nif', recipeImages: 'lastRecipe', socialSecurityImages: 'socialSecurity', taxAgencyImages: 'taxAgency' };

async function requestCertification(req, type) {
  const user = me(req);
  let cert = await new Parse.Query('Certification').equalTo('User', user).first(M);
  if (cert && cert.get('Type') !== type) fail(141, 'Ya tienes una certificación de otro tipo');
  cert = cert || new Parse.Object('Certification', { User: user, Type: type, FullState: {} });
  const fullState = { ...cert.get('FullState') };
  const sent = Object.keys(SECTIONS).filter((p) => Array.isArray(req.params[p]) && req.params[p].length);
  if (!sent.length) fail(141, 'No se han recibido imágenes');
  sent.forEach((p) => { cert.set(p, req.params[p]); fullState[SECTIONS[p]] = { state: 'pending' }; });
  cert.set({ FullState: fullState, Level: 2, State: 'pending' });
  cert.setACL(aclFor([user], { write: false }));
  await cert.save(null, M);
  await record('slack', 'certificaciones', `Documentación ${sent.map((p) => SECTIONS[p]).join(', ')} (${type}) de ${user.id}`, { user });
  return cert.id;
}

Parse.Cloud.define('createSelfEmployed', (req) => requestCertification(req, 'selfemployed'));
Parse.Cloud.define('createEnterprise', (req) => requestCertification(req, 'enterprise'));

/* ---------- Chat with clients and with support agents ---------- */

Parse.Cloud.define('sendChatMessage', async (req) => {
  const user = await me(req).fetch(M);
  const { type, jobId, senderId, recipientId, text, imageUrl } = req.params;
  if (senderId !== user.id) fail(141, 'Remitente no válido');
  const recipient = await getOrFail('_User', recipientId);
  const job = await getOrFail('Jobs', jobId);
  const parties = [user, recipient];
  const conv = await new Parse.Query('ChatConversations').equalTo('Job', job)
    .containedIn('Jober', parties).containedIn('User', parties).first(M);
  if (!conv) {
    const jober = user.get('Jober') ? user : recipient;
    await new Parse.Object('ChatConversations', { Jober: jober, User: jober === user ? recipient : user, Job: job })
      .setACL(aclFor(parties)).save(null, M);
  }
  const msg = make('ChatMessage', { type, sender: user, recipient, job, read: false });
  if (type === 'image') msg.set('Thumbnail', ownFile(imageUrl));
  else if (text) msg.set('text', String(text));
  else fail(141, 'Mensaje vacío');
  msg.setACL(aclFor(parties));
  await msg.save(null, M);
  await push(recipient, `${user.get('Name') || 'the app'}: ${type === 'image' ? 'Imagen' : text}`);
  return msg.id;
});

// The user's support conversation: the one named when it is theirs, else theirs (made if missing).
async function agentConversation(user, id) {
  const q = () => new Parse.Query('AgentChatConversation').equalTo('User', user);
  let conv = (id && await q().get(String(id), M).catch(() => null)) || await q().first(M);
  if (!conv) {
    conv = new Parse.Object('AgentChatConversation', { User: user });
    conv.setACL(aclFor([user]));
    await conv.save(null, M);
  }
  return conv;
}

async function agentMessage(req, fields) {
  const user = me(req);
  const msg = new Parse.Object('AgentChatMessage', { ...fields, ChatConversation: await agentConversation(user, req.params.chatSalaId), Read: false, User: user });
  msg.setACL(aclFor([user]));
  await msg.save(null, M);
  return msg.id;
}

Parse.Cloud.define('saveMessage', async (req) => {
  if (!req.params.text) fail(141, 'Mensaje vacío');
  return { status: 'succeeded', messageId: await agentMessage(req, { Text: String(req.params.text) }) };
});

Parse.Cloud.define('sendChatToAgent', (req) => agentMessage(req, { Image: ownFile(req.params.imageUrl) }));

// The hosted backend (MongoDB) stores a pointer as the string "Class$objectId" and so matches a
// query that gives it in that form, as the support chat screens do; PostgreSQL does not, so such a
// value is turned into the pointer it names.
[['AgentChatConversation', 'User'], ['AgentChatMessage', 'ChatConversation']].forEach(([className, key]) =>
  Parse.Cloud.beforeFind(className, (req) => {
    const m = /^(\w+)\$(\w+)$/.exec(req.query._where[key]);
    if (m) req.query.equalTo(key, Parse.Object.extend(m[1]).createWithoutData(m[2]));
  }));

/* ---------- Packs, subscriptions, cards: a billing service; answers unpaid unless paid is set ---------- */

Parse.Cloud.define('getSubscriptionCoupon', async () => {
  const promo = await new Parse.Query('PromoCodes').equalTo('Active', true).equalTo('Type', 'subscription').descending('createdAt').first(M);
  return promo ? promo.id : 'NO_PROMO';
});

// The plan for a number of verticals (the given names, else the user's Tasks): the smallest
// active plan whose NVerticals covers them, else the largest.
Parse.Cloud.define('getUserSubscriptionPlanId', async (req) => {
  const user = me(req);
  const names = Array.isArray(req.params.verticalNames) ? req.params.verticalNames
    : (await new Parse.Query('Task').equalTo('User', user).limit(1000).find(M)).map((t) => t.get('Type'));
  const plans = await new Parse.Query('SubscriptionPlan').equalTo('Active', true).ascending('NVerticals').find(M);
  if (!plans.length) fail(Parse.Error.OBJECT_NOT_FOUND, 'No hay planes de suscripción');
  const n = new Set(names).size;
  return (plans.find((p) => p.get('NVerticals') >= n) || plans[plans.length - 1]).id;
});

function payment(user, fields) {
  return make('Payments', { User: user, Status: 'succeeded', ...fields }).setACL(aclFor([user], { write: false })).save(null, M);
}

Parse.Cloud.define('buyPack', async (req) => {
  const user = await me(req).fetch(M);
  const pack = await getOrFail('Leads', req.params.packId);
  if (!pack.get('Active')) fail(141, 'Este pack ya no está disponible');
  if (!await billingPaid()) return { status: 'requires_payment_method', paymentId: null };
  const leads = pack.get('Leads') + ((user.get('nPayments') > 0 ? pack.get('FreeLeads') : pack.get('FreeFTBLeads')) || 0);
  const p = await payment(user, { Type: 'pack', Pack: pack, nLeads: leads, Price: pack.get('Price'), From: req.params.from });
  user.increment('nJobs', leads);
  user.increment('nPayments');
  await user.save(null, M);
  return { status: 'succeeded', paymentId: p.id };
});

Parse.Cloud.define('confirmPack', async (req) => {
  const p = await getOrFail('Payments', req.params.paymentId);
  if (p.get('User').id !== me(req).id) fail(Parse.Error.OBJECT_NOT_FOUND, 'No se ha encontrado el pago');
  return { status: p.get('Status') };
});

async function activeSubscription(user) {
  const sub = user.get('UserSubscription') && await user.get('UserSubscription').fetch(M).catch(() => null);
  if (!sub) fail(Parse.Error.OBJECT_NOT_FOUND, 'No tienes suscripción');
  return sub;
}

Parse.Cloud.define('createSecureSubscription', async (req) => {
  const user = await me(req).fetch(M);
  const plan = await getOrFail('SubscriptionPlan', req.params.planId);
  if (!await billingPaid()) return { status: 'requires_payment_method' };
  const sub = (user.get('UserSubscription') && await user.get('UserSubscription').fetch(M).catch(() => null))
    || new Parse.Object('UserSubscription', { User: user }).setACL(aclFor([user], { write: false }));
  const end = new Date();
  end.setMonth(end.getMonth() + 1);
  await sub.save({ Plan: plan, Active: true, EndDate: end }, M);
  await payment(user, { Type: 'subscription', Plan: plan, Price: plan.get('FinalPrice') || plan.get('Price') });
  await user.save({ UserSubscription: sub }, M);
  return { status: 'succeeded' };
});

Parse.Cloud.define('changeSecureSubscription', async (req) => {
  const sub = await activeSubscription(await me(req).fetch(M));
  const plan = await getOrFail('SubscriptionPlan', req.params.planId);
  if (!await billingPaid()) return { status: 'requires_payment_method' };
  await sub.save({ Plan: plan }, M);
  return { status: 'succeeded' };
});

// Cancelling charges nothing, so it is done; reactivating renews the charge, so it needs billing.
Parse.Cloud.define('cancelStripeSubscription', async (req) => {
  await (await activeSubscription(await me(req).fetch(M))).save({ Active: false }, M);
  return { status: 'canceled' };
});

Parse.Cloud.define('reactivateStripeSubscription', async (req) => {
  const sub = await activeSubscription(await me(req).fetch(M));
  if (!await billingPaid()) fail(402, DECLINED);
  await sub.save({ Active: true }, M);
  return { status: 'active' };
});

Parse.Cloud.define('savePaymentMethod', async (req) => {
  const user = me(req);
  const { cardHolderName, paycardNumber, month, year } = req.params;
  const number = String(paycardNumber || '');
  if (!/^\d{13,19}$/.test(number) || !(month >= 1 && month <= 12) || !cardHolderName) fail(141, 'Datos de tarjeta no válidos');
  if (!await billingPaid()) fail(402, 'La tarjeta ha sido rechazada');
  const cards = await new Parse.Query('PayCard').equalTo('Jober', user).find(M);
  cards.forEach((c) => c.set('Default', false));
  const card = new Parse.Object('PayCard', {
    Jober: user, Default: true, CardId: `card_${crypto.randomUUID().replace(/-/g, '')}`, CustomerId: `cus_${user.id}`,
    Last4: number.slice(-4), Brand: { 4: 'visa', 5: 'mastercard' }[number[0]] || 'other',
    ExpMonth: Number(month), ExpYear: Number(year), CardHolderName: String(cardHolderName),
  });
  card.setACL(aclFor([user], { write: false }));
  await Parse.Object.saveAll([...cards, card], M);
  return { status: 'succeeded', paymentMethodId: card.get('CardId') };
});

Parse.Cloud.define('deleteStripeCard', async (req) => {
  const user = me(req);
  const cards = await new Parse.Query('PayCard').equalTo('Jober', user).descending('createdAt').find(M);
  const card = cards.find((c) => c.get('CardId') === req.params.cardId);
  if (!card) fail(Parse.Error.OBJECT_NOT_FOUND, 'No se ha encontrado la tarjeta');
  await card.destroy(M);
  const rest = cards.filter((c) => c !== card);
  if (card.get('Default') && rest.length) await rest[0].save({ Default: true }, M);
  return true;
});

Parse.Cloud.define('setDefaultPaycard', async (req) => {
  const cards = await new Parse.Query('PayCard').equalTo('Jober', me(req)).find(M);
  if (!cards.some((c) => c.id === req.params.paycardId)) fail(Parse.Error.OBJECT_NOT_FOUND, 'No se ha encontrado la tarjeta');
  cards.forEach((c) => c.set('Default', c.id === req.params.paycardId));
  await Parse.Object.saveAll(cards, M);
  return true;
});

/* ---------- Wallet and payouts (Stripe Connect); the account data entered is stored ---------- */

async function ownJober(user, connectId) {
  const jober = await new Parse.Query('Jober').equalTo('Jober', user).first(M);
  if (!jober || !connectId || jober.get('StripeConnect') !== connectId) fail(141, 'Cuenta de cobro no válida');
  return jober;
}

async function connectAccount(user, connectId) {
  const acc = await new Parse.Query('StandInConnectAccount').equalTo('User', user).first(M);
  return acc || new Parse.Object('StandInConnectAccount', { User: user, connectId });
}

function euros(rows) {
  return Math.round(rows.reduce((s, r) => s + (r.get('Price') || 0), 0) * 100) / 100;
}

async function pendingSaldo(user) {
  return new Parse.Query('Saldo').equalTo('Jober', user).equalTo('PaymentIntentStatus', 'succeeded')
    .notEqualTo('Transfered', true).limit(10000).find(M);
}

// [available, not yet available, total] of the jober's balance not yet transferred.
Parse.Cloud.define('updateSaldo', async (req) => {
  const user = me(req);
  await ownJober(user, req.params.connectId);
  const rows = await pendingSaldo(user);
  const available = rows.filter((r) => r.get('Available'));
  return [euros(available), euros(rows.filter((r) => !r.get('Available'))), euros(rows)];
});

Parse.Cloud.define('retrieveStripeConnectPayout', async (req) => {
  const user = me(req);
  await ownJober(user, req.params.connectId);
  if (!await billingPaid()) fail(402, 'La transferencia ha sido rechazada');
  const available = (await pendingSaldo(user)).filter((r) => r.get('Available'));
  if (!available.length) fail(141, 'No tienes saldo disponible');
  available.forEach((r) => r.set('Transfered', true));
  await Parse.Object.saveAll(available, M);
  return { amount: euros(available) };
});

Parse.Cloud.define('getStripeConnectAccount', async (req) => {
  const user = me(req);
  const acc = req.params.userId === user.id && await new Parse.Query('StandInConnectAccount').equalTo('User', user).first(M);
  if (!acc || !acc.get('last4')) fail(Parse.Error.OBJECT_NOT_FOUND, 'No hay cuenta bancaria');
  const [last4, firstName, lastName, day, month, year] = ['last4', 'firstName', 'lastName', 'day', 'month', 'year'].map((k) => acc.get(k));
  return { last4, firstName, lastName, day, month, year };
});

Parse.Cloud.define('updateConnectUser1', async (req) => {
  const user = me(req);
  const p = req.params;
  const jober = await ownJober(user, p.joberId);
  const iban = String(p.joberIban || '').toUpperCase();
  if (!/^[A-Z]{2}\d{2}[A-Z0-9]{10,30}$/.test(iban) || !p.joberName || !p.joberLastName) fail(141, 'Datos bancarios no válidos');
  await (await connectAccount(user, p.joberId)).save({
    iban, last4: iban.slice(-4), firstName: p.joberName, lastName: p.joberLastName, day: p.joberDay, month: p.joberMonth, year: p.joberYear,
  }, M);
  await jober.save({ Last4Bank: iban.slice(-4) }, M);
  return true;
});

Parse.Cloud.define('updateConnectUser2', async (req) => {
  const user = me(req);
  const { joberId, street, locality, state, zipCode } = req.params;
  const jober = await ownJober(user, joberId);
  if (!street || !locality || !zipCode) fail(141, 'Dirección no válida');
  await (await connectAccount(user, joberId)).save({ address: { street, locality, state, zipCode } }, M);
  await jober.save({ Address: true }, M);
  return true;
});

Parse.Cloud.define('updateConnectUser3', async (req) => {
  const user = me(req);
  await ownJober(user, req.params.joberId);
  await (await connectAccount(user, req.params.joberId)).save({ ip: req.params.ip, dniURL: req.params.dniURL }, M);
  return true;
});
